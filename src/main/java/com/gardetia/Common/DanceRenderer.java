/*
 * Plays an animated dance stored as a binary file of run-length-encoded frames, and draws the
 * current frame with OpenGL ES. init allocates the 256 KiB decode and upload buffers and copies a
 * default dance from app resources when no dance files are listed. It then builds the color tables
 * and starts a FrameReader thread that fills frameBuffer. draw uploads that buffer under its lock.
 * acquire requests one frame, and the reader calls release after advancing it, so frames move on
 * only when requested. dispose stops the reader and frees the GL sprites.
 */
package com.gardetia.Common;

import android.content.Context;
import android.os.Environment;

import com.gardetia.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DanceRenderer {

   
    private Context context = null;
    /**
     * Opened read-only by FrameReader's constructor and read by both the header and frame parsers;
     * while it is null those parsers do nothing.
     */
    RandomAccessFile file = null;
    /**
     * advance reads width as the frame count and height as the byte offset of the first frame
     * record, not as pixel sizes; offsetY and delay drive bufferedBytes.
     */
    FrameInfo header = new FrameInfo();
    FrameRecord frame = new FrameRecord();
    
    /**
     * decodeBuffer receives the RLE output; frameBuffer is the direct copy handed to GL, and it is
     * also the lock shared by the reader thread and draw.
     */
    byte[] decodeBuffer =  null;
    ByteBuffer frameBuffer = null;
    
    private FrameRecord scratchFrame = new FrameRecord();
    
   String currentPath = null;
   int frameCount = 0;
   int frameIndex = 0;
   int filePosition = 0; 

   private int fileCount = 0;
   private FrameReader reader = null;
   /**
    * Static, so the count is shared by every DanceRenderer instance and its reader.
    */
   static int bufferedBytes = 0;
   private String[] fileNames = null;
   private int[] colorTable;
   private int[] mirroredTable;
   private Sprite spriteEven = null;   
   private Sprite spriteOdd = null;
   private GL10 gl = null;
   /**
    * Holds only 0 or 1 through acquire and release; the reader advances a frame only while it is
    * above zero.
    */
   private int users = 0;
   private boolean flip = false;
   private FloatBuffer colorBuffer = null;
   private int framesDecoded = 0;
   private float yOffset = 0.0f;
   // decode timing statistics, reset every 10 decoded frames
   int decodeCount = 0;
   int[] timings = {0, 0, 0, 0, 0, 0};
   
    public DanceRenderer(Context context) {
    	this.context = context;
        init();
    }

    /**
     * Reads a 32-byte little-endian header from the file's current position: five ints (width,
     * height, offsetX, offsetY, delay) followed by 12 reserved bytes. A read error is printed, and
     * any fields not yet reached keep their previous values.
     */
    void readHeader(String path) {
		try {
			if (file != null) {
				byte[] intBytes = new byte[4];	// 4
				file.read(intBytes, 0, 4);
				ByteBuffer bw = ByteBuffer.wrap(intBytes);
				bw.order(ByteOrder.LITTLE_ENDIAN);
				header.width = bw.getInt();

				file.read(intBytes, 0, 4);	// 4
				ByteBuffer bh = ByteBuffer.wrap(intBytes);
				bh.order(ByteOrder.LITTLE_ENDIAN);
				header.height = bh.getInt();

				file.read(intBytes, 0, 4);	// 4
				ByteBuffer bx = ByteBuffer.wrap(intBytes);
				bx.order(ByteOrder.LITTLE_ENDIAN);
				header.offsetX = bx.getInt();

				file.read(intBytes, 0, 4);	// 4
				ByteBuffer by = ByteBuffer.wrap(intBytes);
				by.order(ByteOrder.LITTLE_ENDIAN);
				header.offsetY = by.getInt();

				file.read(intBytes, 0, 4);	// 4
				ByteBuffer bd = ByteBuffer.wrap(intBytes);
				bd.order(ByteOrder.LITTLE_ENDIAN);
				header.delay = bd.getInt();
				file.read(header.reserved, 0, 12);	// reserved 12
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
    }
    
    /**
     * Copies the raw default_dance resource into app-private storage as default_dance.dac in
     * 8192-byte chunks. It copies only when filePath is non-null and names a file that does not
     * exist yet; init passes the internal path of that same file, so later runs skip the copy.
     * Errors are printed, not thrown, and the finally block closes every stream that was opened.
     */
    public static void copyDefaultDance(String filePath, Context context)
    {
        InputStream in = null;
        OutputStream out = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bout =	null;
        try
        {
            if (filePath != null && !new File(filePath).exists())
            {
                in = context.getResources().openRawResource(R.raw.default_dance);
        		out = context.openFileOutput("default_dance.dac", Context.MODE_PRIVATE);

        		bin = new BufferedInputStream(in);
        		bout = new BufferedOutputStream(out);

        		byte[] buffer = new byte[8192];
        		int c = bin.read(buffer);
        		while (c != -1) {
        			bout.write(buffer, 0, c);
        			c = bin.read(buffer);
        		}
        		bout.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (bout != null) {
                    bout.close();
                }

        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }    	
    }        

    private void init() {
        // Both buffers are 256 KiB, and readFrame rejects frames whose width * height exceeds
        // either of them.
        decodeBuffer = new byte[256 * 1024];
        frameBuffer = ByteBuffer.allocateDirect(256 * 1024);
        // fileNames must be set before getFileCount runs, and the default copy must finish before
        // FrameReader's constructor opens the path from getFilePath.
        fileNames = DanceData.listDanceFiles();
        fileCount = getFileCount();

        if (fileCount == 0) {
            // With no listed files getFilePath ignores its index and returns the internal default
            // path, so -1 is never used as an array index here.
            copyDefaultDance(getFilePath(-1), context);
        }

        int stage = DanceData.getStageIndex(context);
        spriteEven = new Sprite();
        spriteOdd = new Sprite();
        // 16 floats in native byte order, filled by loadColorTable for the current stage and
        // passed to every sprite draw.
        colorBuffer = ByteBuffer.allocateDirect(16 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        DanceData.loadColorTable(colorBuffer, stage);

        if (colorTable == null)
		{
            colorTable = new int[512];
        }
         if (mirroredTable == null)
        {
        	mirroredTable = new int[2048];
        }
        DanceData.updateTable(colorTable, (short)0xFF, true, DanceData.getStageIndex(context));
        DanceData.mirrorTable(colorTable, mirroredTable);
        // A reader is created only if none is alive, and its constructor decodes the first frame
        // on this thread before start is called.
        if (reader == null || !reader.isAlive()) {
            reader = new FrameReader(this,
                    DanceData.getDanceIndex(context));
            reader.setRunning(true);
            reader.start();
        }
        yOffset = BitmapUtil.scaleY * 500;
    }

	/**
	 * Falls back to 2500 frames until advance has loaded frameCount from the header.
	 */
	final int getFrameLimit()
	{
		return (frameCount == 0) ? 2500 : frameCount;		
	}
	
	final void closeFile() {

		try {
			if (file != null) {
				file.close();
				file = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final int getActiveCount() {
		return users;		
	}
	
	int getFileCount()
	{
		return (fileNames == null) ? 0 : fileNames.length;
	}
	
	/**
	 * With no listed files, returns the internal default_dance.dac path. Otherwise the index wraps
	 * over the external dance_data list; for example fileCount 3 and index 7 give 7 % 3 = 1.
	 */
	String getFilePath(int index) { 
		String filePath;
		if (fileCount == 0) {
			filePath = new File(context.getFilesDir(), "default_dance.dac").getPath();
		} else {
			if (index >= fileCount && fileCount != 0) {
				index %= fileCount;
			}
			filePath = new File(Environment.getExternalStorageDirectory(), "dance_data/" + fileNames[index]).getPath();
		}
		return filePath;		
	}
	
    public void draw(GL10 gl) {
		if (gl == null) 
		{
			return;
		}

        if (this.gl == null)
        {
            this.gl = gl;
        }
        // Sprites are scaled on both axes to 1.5 times the horizontal view scale.
        float scale = BitmapUtil.scaleX * 1.5f;
        BitmapTexture.setNormalBlend(gl);
        // The lock keeps the reader thread from overwriting frameBuffer while a sprite uploads it.
        synchronized (frameBuffer)
        {
            // flip alternates between the two sprites on successive calls. Each sprite is centered
            // horizontally at yOffset plus the frame's vertical middle; for example frame.y 100
            // and height 50 give yOffset + 125.
            if (flip)
            {
                spriteEven.upload(gl, frameBuffer, frame.width, frame.height);
                spriteEven.draw(gl, colorBuffer, 255, BitmapUtil.viewWidth >> 1, yOffset + (frame.y + frame.height / 2), scale, scale, null);
            }
            else
            {
            	spriteOdd.upload(gl, frameBuffer, frame.width, frame.height );
            	spriteOdd.draw(gl, colorBuffer, 255, BitmapUtil.viewWidth >> 1, yOffset + (frame.y + frame.height / 2), scale, scale, null);
            }
        }
        flip = !flip;
        // Restores premultiplied blending for later drawing, using the first GL instance kept in
        // this.gl.
        BitmapTexture.setPremultipliedBlend(this.gl);
    }

    /**
     * Only raises users from 0 to 1, so repeated calls made before the reader consumes the request
     * still ask for a single frame.
     */
    public void acquire()
    {
        if (users == 0) {
            users++;
        }
    }

    /**
     * Called by the reader after each advance; users never drops below zero.
     */
    public void release()
    {
        if (users > 0) {
            users--;
        }
    }

    /**
     * Stopping the reader only clears its running flag, so the thread may finish its current
     * advance and sleep before it exits. The sprites are released with the GL instance captured in
     * draw.
     */
    public void dispose()
    {
        // kill frame reader thread
    	if(reader != null) {
	    	reader.setRunning(false);
	    	reader = null;
    	}
        closeFile();
        if (spriteEven != null)
        {
            spriteEven.release(gl);
            spriteEven = null;
        }
        if (spriteOdd != null)
        {        	
            spriteOdd.release(gl);
            spriteOdd = null;
        }
    }
}
