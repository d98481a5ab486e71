package com.gardetia.Common;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class DanceFileTest {
    @Test
    public void rleRunsAndNibblePixelsDecodeAndTheRestIsCleared() {
        byte[] src = {0x03, 0x42, (byte) 0x9A, (byte) 0xB0, 0x20};
        byte[] dst = new byte[12];
        // dst starts as 7s, so the expected zeros prove the tail was cleared.
        java.util.Arrays.fill(dst, (byte) 7);
        DanceData.decodeRle(src, src.length, dst, dst.length);
        // 3 lit, 2 clear, nibbles 9 and A (223, 191), nibble B (159), a split run of 2 lit
        int[] want = {255, 255, 255, 0, 0, 223, 191, 159, 255, 255, 0, 0};
        for (int i = 0; i < want.length; i++) assertEquals("pixel " + i, want[i], dst[i] & 0xFF);
    }

    static void write(File file, int width, int height, int length, int bytes) throws Exception {
        // Five ints and 12 zero bytes make the 32-byte header. Four shorts and the length make 12
        // more, and the data follows.
        ByteBuffer b = ByteBuffer.allocate(32 + 12 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(32).putInt(1).putInt(0).putInt(0).put(new byte[12]);
        // The second short is the frame's y, 5, which is checked below.
        b.putShort((short) 0).putShort((short) 5).putShort((short) width).putShort((short) height);
        // The declared data length may differ from the bytes written: c.dac declares 100 but holds
        // 4.
        b.putInt(length);
        for (int i = 0; i < bytes; i++) b.put((byte) 0x02); // runs of 2 lit pixels
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    @Test
    public void frameReaderTakesAFittingFrameAndRefusesOversizedOrTruncatedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "dance_data");
        dir.mkdirs();
        // 4x2 is 8 pixels, and four 0x02 bytes are four runs of 2 lit pixels, 8 in all.
        write(new File(dir, "a.dac"), 4, 2, 4, 4);
        write(new File(dir, "b.dac"), 1024, 1024, 4, 4); // 1M pixels: more than the 256K buffers
        write(new File(dir, "c.dac"), 4, 2, 100, 4); // says 100 bytes, holds 4
        // A width of 0 means the frame was refused.
        int[] widths = {4, 0, 0};
        for (int i = 0; i < 3; i++) {
            DanceData.setDanceIndex(app, i);
            DanceRenderer renderer = new DanceRenderer(app);
            assertEquals(widths[i], renderer.frame.width);
            if (i == 0) {
                assertEquals(5, renderer.frame.y);
                for (int p = 0; p < 8; p++) assertEquals(255, renderer.frameBuffer.get(p) & 0xFF);
            }
            // Each renderer is disposed before the next dance index is tried.
            renderer.dispose();
        }
    }
}
