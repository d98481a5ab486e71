/*
 * Steps through a dance file frame by frame on a background thread, working directly on a
 * DanceRenderer's package-visible fields. The constructor opens the file, reads the header and
 * decodes the first frame on the calling thread. run then polls every 25 ms. Whenever the renderer
 * has an active user, run calls advance, which parses the next record, decodes its RLE pixels into
 * decodeBuffer and copies them into frameBuffer under that buffer's lock. It then releases the
 * user, so one request yields one frame.
 */
package com.gardetia.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class FrameReader extends Thread {

    /**
     * volatile, so a setRunning call from another thread is seen by the loop in run.
     */
    private volatile boolean running = false;
    final DanceRenderer owner;

    FrameReader(DanceRenderer renderer, int dance) {
        owner = renderer;
        owner.currentPath = owner.getFilePath(dance);
        if (owner.currentPath != null && new File(owner.currentPath).exists()) {
            owner.closeFile();
            try {
                owner.file = new RandomAccessFile(owner.currentPath, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            owner.readHeader(owner.currentPath);
            // Records start at the offset stored in header.height. This readFrame decodes frame 0
            // but does not move filePosition, so the first advance reads the same record again.
            owner.filePosition = owner.header.height;
            readFrame(0);
        }
    }

    /**
     * A frame record is 2-byte x, y, width and height shorts, then a 4-byte encoded
     * length and that many RLE bytes. Returns the record size, for example 12 + 500 = 512, or 0 on
     * any read error, so the position does not advance.
     */
    private int readFrame(int offset) {
        int segmentLength = 0;
        if (owner.file != null) {
            try {
                long start;
                long readStart;
                long decodeTime;
                long cloneTime;

                start = System.currentTimeMillis();
                readStart = (offset == 0) ? System.currentTimeMillis() : start;

                // Every call seeks from filePosition, so a failed read leaves the next call on the
                // same record.
                owner.file.seek(owner.filePosition);

                byte[] shortBytes = new byte[2];
                owner.file.read(shortBytes, 0, 2);
                ByteBuffer ba = ByteBuffer.wrap(shortBytes);
                ba.order(ByteOrder.LITTLE_ENDIAN);
                owner.frame.x = ba.getShort();
                owner.file.read(shortBytes, 0, 2);
                ByteBuffer bd = ByteBuffer.wrap(shortBytes);
                bd.order(ByteOrder.LITTLE_ENDIAN);
                owner.frame.y = bd.getShort();
                owner.file.read(shortBytes, 0, 2);
                ByteBuffer bs = ByteBuffer.wrap(shortBytes);
                bs.order(ByteOrder.LITTLE_ENDIAN);
                short width = bs.getShort();
                owner.file.read(shortBytes, 0, 2);
                ByteBuffer br = ByteBuffer.wrap(shortBytes);
                br.order(ByteOrder.LITTLE_ENDIAN);
                short height = br.getShort();

                byte[] intBytes = new byte[4];
                owner.file.read(intBytes, 0, 4);
                ByteBuffer bl = ByteBuffer.wrap(intBytes);
                bl.order(ByteOrder.LITTLE_ENDIAN);
                int length = bl.getInt();

                // Computed as a long so the product of two shorts cannot overflow. With 256 KiB
                // buffers, 512 x 512 = 262144 passes and 513 x 512 is rejected.
                long pixels = (long) width * height;
                if (width < 0 || height < 0
                        || pixels > owner.decodeBuffer.length
                        || pixels > owner.frameBuffer.capacity()) {
                    throw new IOException("Invalid frame size");
                }
                // The encoded bytes must fit in what remains of the file after the 12-byte record
                // head.
                if (length < 0
                        || length > owner.file.length() - owner.file.getFilePointer()) {
                    throw new IOException("Invalid frame length");
                }
                // These fields are written only after both checks pass, so an out-of-range size is
                // never copied into frame.
                owner.frame.width = width;
                owner.frame.height = height;
                owner.frame.length = length;

                // A nonzero offset only parses the record head and returns its size without
                // decoding.
                if (offset == 0) {
                    owner.frame.decoded = false;
                    byte[] colorBuffer = owner.decodeBuffer;
                    byte[] encodedData = new byte[owner.frame.length];
                    owner.file.read(encodedData, 0, owner.frame.length);
                    decodeTime = System.currentTimeMillis();
                    // timings[0] accumulates read time, [1] decode time and [2] read plus decode
                    // time.
                    owner.timings[0] += decodeTime - readStart;
                    DanceData.decodeRle(encodedData, owner.frame.length,
                            colorBuffer,
                            (owner.frame.width * owner.frame.height));
                    cloneTime = System.currentTimeMillis();
                    owner.timings[1] += cloneTime - decodeTime;
                    // draw uploads frameBuffer under the same monitor, so it never sees a
                    // half-copied frame. Position is reset to 0 after the put so the upload reads
                    // from the start.
                    synchronized (owner.frameBuffer) {
                        ByteBuffer dst = owner.frameBuffer;
                        dst.position(0);
                        dst.put(colorBuffer, 0,
                                (owner.frame.width * owner.frame.height));
                        dst.position(0);
                    }
                    owner.timings[2] += cloneTime - start;

                    owner.decodeCount++;
                    if (owner.decodeCount >= 10) {
                        owner.timings[0] = 0;
                        owner.timings[1] = 0;
                        owner.timings[2] = 0;
                        owner.decodeCount = 0;
                    }
                    owner.frame.decoded = true;
                }

                segmentLength = 12 + owner.frame.length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return segmentLength;
    }

    /**
     * At frameIndex 0 the file is rewound to the first record and frameCount is reloaded from
     * header.width; the record is then decoded and its size added to filePosition. When frameIndex
     * reaches getFrameLimit it wraps to 0; with 120 frames, for example, the 120th call resets it
     * and the next call rewinds. A failed read adds 0, so the same record is tried again while
     * frameIndex still moves on.
     */
    public void advance() {
        if (owner.frameIndex == 0) {
            DanceRenderer.bufferedBytes = 0;
            owner.filePosition = 0;
        }
        if (owner.frameIndex == 0) {
            owner.filePosition = owner.header.height;
            owner.frameCount = owner.header.width;
        }

        // Once frameIndex reaches header.delay and offsetY is positive, bufferedBytes gains 1024
        // per non-wrapping frame and loses offsetY whenever it holds at least that much. For
        // example, with offsetY 2048 and delay 5 it is 1024 after frame 5 and 2048 after frame 6;
        // at frame 7 it drops to 0 and then rises to 1024.
        boolean bDelayDecoded = (owner.header.offsetY > 0) && (owner.frameIndex >= owner.header.delay);
        if (bDelayDecoded && DanceRenderer.bufferedBytes >= owner.header.offsetY) {
            DanceRenderer.bufferedBytes -= owner.header.offsetY;
        }
        owner.filePosition += readFrame(0);
        owner.frameIndex++;
        if (owner.frameIndex >= owner.getFrameLimit()) {
            owner.frameIndex = 0;
            DanceRenderer.bufferedBytes = 0;
        } else {
            if (owner.frameIndex >= owner.getFrameLimit()) {
                owner.frameIndex = 0;
                DanceRenderer.bufferedBytes = 0;
            }
            if (bDelayDecoded) {
                DanceRenderer.bufferedBytes += 1024;
            }
        }
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        while (running) {

            // owner.release after each advance clears the request set by acquire; the 25 ms sleep
            // runs on every pass, even when idle.
            if (owner.getActiveCount() > 0) {
                long start = System.currentTimeMillis();
                advance();
                long end = System.currentTimeMillis();
                long interval = end - start;
                owner.release();
            }
            try {
                Thread.sleep(25L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
