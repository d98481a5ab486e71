/*
 * Draws a carousel of dance animations on an OpenGL stage and handles the touches that swipe
 * between dancers and press four buttons. On each frame, onDrawFrame draws the stage chosen by
 * setStyle, lets updateSwipe move the dancer angles, and draws the left and right neighbors from
 * the first frame of their dance files. It then draws the next animation frame of the centered
 * dancer and the buttons. Dance files are reread on every draw: a 32-byte file header, then
 * 12-byte frame records whose data DanceData.decodeRle expands into one shared buffer. The touch
 * handlers only set fields (selection, swipe direction, isSwiping) that the draw path reads, and
 * they queue button actions as Runnables on the stage view.
 */
package com.gardetia.Common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.gardetia.settings.StageSurfaceView;
import com.gardetia.wallpaper.WallpaperRenderer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DanceRenderer2
{
    private Context context = null;
    private GL10 gl = null;

    private RenderLayer stageRenderer = null;
    private ParticleCache backdrop = null;

    private Sprite centerTexture = new Sprite();
    private Sprite leftTexture = new Sprite();
    private Sprite spareTexture = new Sprite();
    private Sprite rightTexture = new Sprite();
    private boolean leftTextureLoaded = false;
    private boolean spareTextureLoaded = false;
    private boolean rightTextureLoaded = false;
    private int dancerCount = 0;
    private String[] danceFileNames = null;
    private RandomAccessFile danceFile = null;
    private FrameRecord dancerHeader = new FrameRecord();
    /**
     * Caps width times height of a decoded frame in frameFits, so pixelBuffer and pixelByteBuffer
     * hold any accepted frame: 256 × 1024 = 262144 bytes, and 512 × 512 fits exactly.
     */
    private static final int BUFFER_SIZE = 256 * 1024;
    /**
     * Decode target shared by loadDance and loadDanceWithHeader. Both return this same array, so
     * its contents stay valid only until the next load.
     */
    private byte[] pixelBuffer = new byte[BUFFER_SIZE];
    private byte[] scratchBuffer = new byte[BUFFER_SIZE];
    /**
     * The decoded bytes are copied here before a texture upload. Callers rewind it to 0 before put
     * and again before upload.
     */
    private ByteBuffer pixelByteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    /**
     * Frames drawn so far in the centered dancer's loop. 0 makes drawFrame restart at the first
     * frame, and bit 15 (32768) marks the end of a loop longer than 255 frames.
     */
    private int frameIndex = 0;
    /**
     * Byte offset of the current frame record, counted from the end of the 32-byte file header.
     * Each drawn frame adds its data length plus the 12-byte record header.
     */
    private int frameOffset = 0;
    private FrameInfo fileHeader = new FrameInfo();
    private FloatBuffer colorBuffer = null;
    private boolean initialized = false;
    /**
     * The constructor replaces this with half of BitmapUtil.viewWidth. drawDancers multiplies it
     * by a sine to place the side dancers.
     */
    private int stageRadius = 230;
    /**
     * Angle in degrees of each dancer on a semicircle: 90 is center, 30 right, 150 left, 0 and 180
     * the two edges, -1 hidden, and 255 the initial fill for dancers not yet placed.
     */
    private short[] dancerAngles = null;

    int swipeOffset = 0;
    /**
     * +1 when angles grow by 6 per step (the next dancer moves in), -1 when they shrink, and 0
     * with no swipe.
     */
    int swipeDirection = 0;

    boolean isBusy = false;

    boolean isSwiping = false;
    /**
     * Added to a frame's y before it is multiplied by BitmapUtil.scaleY, which shifts every dancer
     * down the stage.
     */
    private float verticalOffset = 300.0F;

    /**
     * These are static, so every DanceRenderer2 instance shares the touch state. touchLastX is -1
     * until the first move after a touch down.
     */
    static boolean isTouching;
    static int touchDownX;
    static int touchLastX;

    /**
     * Order matters here: danceFileNames must be read before dancerCount, and dancerCount before
     * getDanceFilePath and initAngles, because both branch on it. With no dance files,
     * getDanceFilePath(-1) resolves to the default file in the app's files directory, and
     * copyDefaultDance writes to that path. The count stays 0, so later draws also use that file.
     */
    public DanceRenderer2(StageSurfaceView stageView, GL10 gl) {
        this.stageView = stageView;
        this.context = stageView.getContext();
        this.stageRadius = BitmapUtil.viewWidth / 2;
        this.gl = gl;
        danceFileNames = DanceData.listDanceFiles();
        dancerCount = getDancerCount();
        if (dancerCount == 0)
            DanceRenderer.copyDefaultDance(getDanceFilePath(-1), context);

        this.centerIndex = DanceData.getDanceIndex(context);
        this.stageIndex = DanceData.getStageIndex(context);
        initAngles(centerIndex);

        this.selectedObject = 0;
        this.touchedObject = 0;
        this.swipeOffset = 0;
        this.swipeDirection = 0;
        this.isSwiping = false;

		// The tables are allocated only when null, the same check selectStage uses, so they are
		// reused across stage changes and refilled by updateTable and mirrorTable.
		if (colorTable == null)
			colorTable = new int[512];
		if (mirroredTable == null)
			mirroredTable = new int[2048];
		DanceData.updateTable(colorTable, (short) 255, true,
				DanceData.getStageIndex(context));
		DanceData.mirrorTable(colorTable, mirroredTable);
		setStyle(DanceData.getStageIndex(context));
    }

    // The high bit of a button id marks it as released.
    private short clearHighBit(short value) {
        // Example: 0x8005 gives 5, and ids 3 to 6 pass through unchanged.
        return (short) (value & 0x7FFF);
    }

    /**
     * Reads one frame record at offset: four little-endian shorts (x, y, width, height) and an int
     * data length, 12 bytes in all, then length bytes that DanceData.decodeRle expands into width
     * × height bytes of pixelBuffer. Returns pixelBuffer on success. Returns null when the file is
     * absent, the record fails frameFits, or an IOException occurs. decoded is cleared before
     * reading and set only after a successful decode. drawDancerPart passes 32, the first record
     * after the file header.
     */
    private byte[] loadDance(String totalPath, int offset) {
        File file = new File(totalPath);
        byte[] pixelData = null;
        try {
            if (file.exists()) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                danceFile = raf;
                if (raf != null) {
                    dancerHeader.decoded = false;
                    danceFile.seek(offset);

                    byte[] temp = new byte[2];
                    danceFile.read(temp, 0, 2);
                    ByteBuffer bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.x = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.y = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.width = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.height = bb.getShort();

                    temp = new byte[4];
                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.length = bb.getInt();

                    // Checked before the length-sized allocation. A record whose length exceeds
                    // the bytes left in the file, or whose width × height exceeds BUFFER_SIZE,
                    // returns null instead.
                    if (!frameFits(danceFile)) {
                        danceFile.close();
                        return null;
                    }
                    temp = new byte[dancerHeader.length];
                    danceFile.read(temp, 0, dancerHeader.length);
                    danceFile.close();
                    DanceData.decodeRle(temp, dancerHeader.length, pixelBuffer, dancerHeader.width * dancerHeader.height);
                    dancerHeader.decoded = true;
                    pixelData = pixelBuffer;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return pixelData;
    }

    /**
     * Runs with the file pointer just past the 12-byte record header, so remaining counts only the
     * pixel data still in the file. width and height are shorts, so their product fits in an int.
     * Example: 600 × 400 = 240000 passes, while 600 × 500 = 300000 fails.
     */
    private boolean frameFits(RandomAccessFile raf) throws IOException {
        long remaining = raf.length() - raf.getFilePointer();
        return dancerHeader.length >= 0 && dancerHeader.length <= remaining
                && dancerHeader.width >= 0 && dancerHeader.height >= 0
                && dancerHeader.width * dancerHeader.height <= BUFFER_SIZE;
    }

    /**
     * Marks a button id as released: 5 becomes 0x8005, a negative short. Compare the result
     * through clearHighBit or getHighBit, not with the plain id.
     */
    private short setHighBit(short value) {
        return (short) (32768 | value);
    }

    /**
     * Works like loadDance but first reads the 32-byte file header from the start: five
     * little-endian ints (width, height, offsetX, offsetY, delay), 20 bytes, then 12 reserved
     * bytes. After each call, drawFrame reads fileHeader.offsetX as the number of frames in the
     * loop. The frame record at offset is then read with the same checks and return values as
     * loadDance.
     */
    private byte[] loadDanceWithHeader(String path, int offset) {
        byte[] pixelData = null;
        File file = new File(path);
        if (file.exists()) {
            RandomAccessFile raf;
            try {
                raf = new RandomAccessFile(path, "r");
                danceFile = raf;

                if (raf != null) {
                    byte[] temp = new byte[4];
                    danceFile.read(temp, 0, 4);
                    ByteBuffer bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    fileHeader.width = bb.getInt();

                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    fileHeader.height = bb.getInt();

                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    fileHeader.offsetX = bb.getInt();

                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    fileHeader.offsetY = bb.getInt();

                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    fileHeader.delay = bb.getInt();

                    danceFile.read(fileHeader.reserved, 0, 12);

                    dancerHeader.decoded = false;
                    danceFile.seek(offset);

                    temp = new byte[2];
                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.x = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.y = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.width = bb.getShort();

                    danceFile.read(temp, 0, 2);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.height = bb.getShort();

                    temp = new byte[4];
                    danceFile.read(temp, 0, 4);
                    bb = ByteBuffer.wrap(temp);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    dancerHeader.length = bb.getInt();

                    if (!frameFits(danceFile)) {
                        danceFile.close();
                        return null;
                    }
                    temp = new byte[dancerHeader.length];
                    danceFile.read(temp, 0, dancerHeader.length);
                    danceFile.close();
                    DanceData.decodeRle(temp, dancerHeader.length, pixelBuffer, dancerHeader.width * dancerHeader.height);
                    dancerHeader.decoded = true;
                    pixelData = pixelBuffer;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }


        return pixelData;
    }


    /**
     * Returns 0 when the release bit is clear and -32768 when it is set, so callers only test the
     * result against 0.
     */
    private short getHighBit(short value) {
        return (short) (value & 32768);
    }

    private int[] colorTable;

    private int[] mirroredTable;

    public int centerIndex;

    public int stageIndex;

    /**
     * Distance in dancer indices between a dancer leaving the stage and the one updateAngle brings
     * in.
     */
    private static final int TOTAL_DANCER_SLOTS = 3;

    /**
     * selectedObject is the button id shown pressed, 0 for none, and bit 15 means released or
     * dragged off. touchedObject holds the hitTest result from the last touch down.
     */
    short selectedObject;
    short touchedObject;
    StageSurfaceView stageView = null;

    /**
     * Steps stageIndex by one in the sign of direction and wraps within getStageCount, so with 3
     * stages, 2 goes to 0 and 0 goes to 2. It then refills the color tables for the new stage and
     * sets swipeDirection. It clears the three side-texture flags so drawDancerPart uploads fresh
     * textures, and rebuilds the stage through setStyle.
     */
    void selectStage(int direction, int timing) {
        int count = this.getStageCount();
        if (direction > 0) {
            this.stageIndex++;
        } else {
            this.stageIndex--;
        }

        if (this.stageIndex < 0) {
            this.stageIndex = count - 1;
        }

        if (this.stageIndex > count - 1) {
            this.stageIndex = 0;
        }

		if (colorTable == null)
			colorTable = new int[512];
		if (mirroredTable == null)
			mirroredTable = new int[2048];
        DanceData.updateTable(colorTable, (short) 255, true, this.stageIndex);
        DanceData.mirrorTable(colorTable, mirroredTable);

        if (direction > 0) {
            this.swipeDirection = 1;
        } else {
            this.swipeDirection = -1;
        }

        this.leftTextureLoaded = false;
        this.spareTextureLoaded = false;
        this.rightTextureLoaded = false;
        setStyle(this.stageIndex);
    }

    /**
     * Draws the centered dancer's next animation frame and advances the loop. The frame is read
     * from offset frameOffset + 32, past the file header, uploaded to centerTexture on every call,
     * and drawn at half the view width, scaled by 1.5 × scaleX. After a draw, frameOffset moves
     * past the record (length + 12) and frameIndex counts up. A null load draws nothing and leaves
     * both counters as they were.
     */
    void drawFrame(int dancer, int stage, int x, int y, GL10 gl10) {
        float scale = BitmapUtil.scaleX * (1.5F);
        if (this.frameIndex == 0)
            this.frameOffset = 0;
        byte[] pixelData = this.loadDanceWithHeader(this.getDanceFilePath(dancer), this.frameOffset + 32);
        if (pixelData != null) {
            this.pixelByteBuffer.position(0);
            this.pixelByteBuffer.put(pixelData, 0, this.dancerHeader.width * this.dancerHeader.height);
            this.pixelByteBuffer.position(0);
            this.centerTexture.upload(gl10, this.pixelByteBuffer, this.dancerHeader.width, this.dancerHeader.height);
            this.centerTexture.draw(gl10, this.colorBuffer, 255, BitmapUtil.viewWidth / 2, (this.dancerHeader.y + this.dancerHeader.height / 2 + verticalOffset) * BitmapUtil.scaleY, scale, scale, null);
            // Example with offsetX = 3: after the third draw, frameIndex becomes 0, so the next
            // call resets frameOffset and starts again. With offsetX above 255, frameIndex instead
            // becomes offsetX - 1 with bit 15 set, and the next drawn frame takes the else branch,
            // which sets it to 0.
            if ((this.frameIndex & 32768) == 0) {
                this.frameIndex++;
                this.frameOffset += this.dancerHeader.length + 12;
                if (this.frameIndex >= this.fileHeader.offsetX)
                    if (this.fileHeader.offsetX > 255) {
                        this.frameIndex = this.fileHeader.offsetX - 1;
                        this.frameIndex |= 32768;
                        return;
                    } else {
                        this.frameIndex = 0;
                        return;
                    }
            } else {
                this.frameIndex--;
                this.frameIndex = 0;
                return;
            }
            return;
        }
    }

    /**
     * Draws the first frame of a side dancer, and only when dancer is the left or right neighbor
     * of centerIndex; any other index is loaded and then skipped. scale is fixed point with 1024 =
     * 1.0. Example: width 200 and scale 784 give scaledWidth 153 (156800 >> 10), scaledX 23 and
     * scaleF 0.766. Each side texture is uploaded once and reused until selectStage or updateSwipe
     * clears its flag. The file is still read on every call because the header supplies the
     * position.
     */
    void drawDancerPart(int dancer, int stage, int x, int y, GL10 gl10,
                        int scale, int blendMode, int opacity) {
        int dancerCount = this.dancerCount;
        if (dancerCount == 0)
            return;

        int leftDancer = prevIndex(centerIndex, dancerCount);
        int rightDancer = nextIndex(centerIndex, dancerCount);
        byte[] pixelData = loadDance(getDanceFilePath(dancer), 32);
        if (pixelData != null) {
            this.pixelByteBuffer.position(0);
            this.pixelByteBuffer.put(pixelData, 0, this.dancerHeader.width * this.dancerHeader.height);
            this.pixelByteBuffer.position(0);
            int scaledWidth = (this.dancerHeader.width * scale >> 10);
            int scaledHeight = (this.dancerHeader.height * scale >> 10);
            int scaledX = (this.dancerHeader.width - scaledWidth) >> 1;
            int scaledY = (this.dancerHeader.height - scaledHeight) >> 1;
            float scaleF = (float) (scale / 1024.0D);
            if (dancer == leftDancer) {
                if (!this.leftTextureLoaded) {
                    this.leftTexture.upload(gl10, this.pixelByteBuffer, this.dancerHeader.width, this.dancerHeader.height);
                    this.leftTextureLoaded = true;
                }
                this.leftTexture.draw(gl10, this.colorBuffer, 255, x + this.dancerHeader.x + scaledX, (y + this.dancerHeader.y + scaledY + (this.dancerHeader.height >> 1) + verticalOffset) * BitmapUtil.scaleY, scaleF, scaleF, null);

            } else if (dancer == rightDancer) {
                if (!this.rightTextureLoaded) {
                    this.rightTexture.upload(gl10, this.pixelByteBuffer, this.dancerHeader.width, this.dancerHeader.height);
                    this.rightTextureLoaded = true;
                }
                // The right dancer is drawn one full frame width further left than the left-dancer
                // formula would place it.
                this.rightTexture.draw(gl10, this.colorBuffer, 255, x + this.dancerHeader.x + scaledX - this.dancerHeader.width, (y + this.dancerHeader.y + scaledY + (this.dancerHeader.height >> 1) + verticalOffset) * BitmapUtil.scaleY, scaleF, scaleF, null);
            }
        }
    }

    /**
     * Draws every dancer whose angle lies in 0 to 180, except the one at 90 when no swipe is
     * running, since drawFrame draws the center. x is sin(90 - angle) × stageRadius, so angle 30
     * sits at about +0.87 of the radius and 150 at about -0.87. scale shrinks by 4/1024 per degree
     * away from 90, so 30 gives 1024 - 240 = 784. Any angle outside the range, including the
     * initial 255, is set to -1, which updateSwipe skips.
     */
    void drawDancers(GL10 gl10) {
        int count = this.dancerCount;
        if (count == 0)
            return;
        int stageCount = getStageCount();
        for (int dancer = 0; dancer < count; ++dancer) {

            short angle = dancerAngles[dancer];
            if (angle <= 180 && angle >= 0) {
                if (angle != 90 || this.isSwiping) {
                    int angleDeviation = Math.abs(90 - angle);
                    int scale = 1024 - ((angleDeviation << 2));
                    int x = (int) (Math.sin(Math.toRadians(90 - angle)) * this.stageRadius);
                    Log.e("TAG", "dancer_index = " + dancer + ",x =" + x + "angle =" + angle);

                    int opacity = 255;
                    int blendMode = 0;
                    // Within 60 degrees of center, opacity is 245 - 4 × deviation, so 60 gives 5.
                    // Beyond that it is 255 - 8 × (deviation - 60), so 90 gives 15.
                    if (angleDeviation <= 60) {
                        blendMode = 2;
                        opacity = 245 - ((angleDeviation << 2));
                    } else {
                        opacity = 255 - ((angleDeviation - 60) << 3);
                    }

                    if (this.isBusy) {
                        // While busy, the stage one step back against swipeDirection is used:
                        // stageIndex 0, direction 1 and 3 stages give (0 - 1 + 3) % 3 = 2.
                        int stage = (this.stageIndex - this.swipeDirection + stageCount) % stageCount;
                        drawDancerPart(dancer, stage, x, 0, gl10, scale, blendMode, opacity);
                    } else {
                        drawDancerPart(dancer, this.stageIndex, x, 0, gl10, scale, blendMode, opacity);
                    }

                }
            } else {
                dancerAngles[dancer] = -1;
            }
        }

    }


    /**
     * Advances a swipe by one 6-degree step in swipeDirection and returns true once the swipe is
     * over. With one dancer, or two dancers and no neighbor on the swipe side, it cancels the
     * swipe and returns true. Otherwise every placed angle moves. A dancer that reaches 0 or 180
     * calls updateAngle to bring the next one in, and one that passes the edge becomes -1.
     * Example: a dancer at 30 with step +6 lands exactly on 90 after ten steps and becomes the new
     * center.
     */
    boolean updateSwipe() {
        boolean swipeComplete = true;
        int dancerCount = this.dancerCount;
        if (dancerCount <= 1) {
            this.swipeDirection = 0;
            this.isSwiping = false;
        } else if (dancerCount <= 2
                && (prevIndex(this.centerIndex, dancerCount) < 0 && this.swipeDirection < 0
                || nextIndex(this.centerIndex, dancerCount) < 0 && this.swipeDirection > 0)) {
            // Two dancers only: no dancer beyond the edge in the swipe direction.
            this.swipeDirection = 0;
            this.isSwiping = false;
        } else {

            int delta = this.swipeDirection > 0 ? 6 : -6;

            boolean centered = false;
            for (int dancer = 0; dancer < dancerCount; dancer++) {
                if (this.dancerAngles[dancer] != -1) {
                    this.dancerAngles[dancer] = (short) (this.dancerAngles[dancer] + delta);
                    if (this.dancerAngles[dancer] <= 0 || this.dancerAngles[dancer] >= 180) {
                        if (this.dancerAngles[dancer] < 0 || this.dancerAngles[dancer] > 180) {
                            this.dancerAngles[dancer] = -1;

                        }
                        updateAngle(dancer, this.swipeDirection);
                    } else if (Math.abs(this.dancerAngles[dancer] - 90) < 6) {
                        // Anything within 6 degrees of 90 counts as centered, so an angle stepping
                        // by 6 cannot jump over the center band.
                        this.centerIndex = dancer;
                        centered = true;

                    }
                }
            }

            // Snapping to 90, 30 and 150 removes any drift. Clearing the texture flags and the
            // frame index makes the new neighbors upload fresh textures and the new center start
            // its animation from the first frame.
            if (centered) {
                this.dancerAngles[this.centerIndex] = 90;
                int rightDancer = nextIndex(this.centerIndex, dancerCount);
                if (rightDancer >= 0)
                    this.dancerAngles[rightDancer] = 30;
                int leftDancer = prevIndex(this.centerIndex, dancerCount);
                if (leftDancer >= 0)
                    this.dancerAngles[leftDancer] = 150;

                if (isTouching)
                    isTouching = false;

                resetFrame();
                this.leftTextureLoaded = false;
                this.spareTextureLoaded = false;
                this.rightTextureLoaded = false;
            } else {
                swipeComplete = false;
            }
        }

        return swipeComplete;
    }

    /**
     * Draws buttons 3 to 6, each with pressed art (variant 1) only when selectedObject equals its
     * id with the release bit clear. Returns true when a selection is set and no touch is in
     * progress, which tells onDrawFrame to clear selectedObject once the released button has been
     * drawn.
     */
    boolean drawButtons(GL10 gl, boolean boolean1) {

        for (int i = 3; i < 7; i++) {
            UiRegion region = UiLayout.getInstance().regions[i];
            int state = (this.selectedObject == i && getHighBit(this.selectedObject) == 0) ? 1 : 0;
            BitmapTexture texture = state != 0 ? UiLayout.loadRegionTexture(this.gl, context, region, 1) : UiLayout.loadRegionTexture(this.gl, context, region, 0);
            texture.drawTexture(gl, 255, region.hitRect.left, region.hitRect.top);
        }


        return (selectedObject == 0 || isTouching) ? false : true;

    }

    int getDancerCount() {
        if (danceFileNames == null)
            return 0;

        return danceFileNames.length;
    }

    /**
     * Wraps around only with more than two dancers (count 3, index 2 gives 0). With one or two
     * dancers, the last index has no next and gives -1, which callers test before indexing.
     */
    int nextIndex(int index, int count) {

        if (count > 2) {
            if (index >= count - 1) {
                return 0;
            } else {
                return index + 1;
            }
        } else if (index >= count - 1)
            return -1;
        else
            return index + 1;
    }

    /**
     * The array is twice the dancer count and every slot starts at 255, outside 0 to 180, so only
     * the placed dancers are drawn until a swipe brings another in. centerIndex must be below the
     * array length. With one dancer only the center is placed.
     */
    void initAngles(int centerIndex) {
        int count = this.dancerCount;
        if (count != 0) {
            this.dancerAngles = new short[count * 2];
            for (int index = 0; index < count * 2; index++) {
                this.dancerAngles[index] = 255;
            }


            this.dancerAngles[centerIndex] = 90;
            if (count > 1) {
                int right = nextIndex(centerIndex, count);
                if (right >= 0)
                    this.dancerAngles[right] = 30;
                int left = prevIndex(centerIndex, count);
                if (left >= 0)
                    this.dancerAngles[left] = 150;
            }
        }

    }

    /**
     * The draw order sets the layering: the stage background with fresh random bar heights, then
     * the dancers with normal blending, then the stage overlay with premultiplied blending, then
     * the buttons on top. The swipe is advanced before drawing so the dancers show their new
     * angles. The swipe flags are cleared only after the frame has been drawn. drawFrame draws the
     * center whether or not any dance files exist.
     */
    public void onDrawFrame(GL10 gl10) {
        WallpaperRenderer.randomizeBarHeights();
        stageRenderer.draw(gl10, WallpaperRenderer.barHeights);
        BitmapTexture.setNormalBlend(gl10);

        int released;
        boolean swipeComplete = false;
        if (this.isSwiping)
            swipeComplete = updateSwipe();
        if (dancerCount > 0) {

            this.drawDancers(gl10);
            drawFrame(this.centerIndex, this.stageIndex, 0, 0, gl10);

        } else {
            drawFrame(this.centerIndex, this.stageIndex, 0, 0, gl10);
        }
        BitmapTexture.setPremultipliedBlend(gl10);
        stageRenderer.drawOverlay(gl10, WallpaperRenderer.barHeights);

        released = drawButtons(gl10, false) ? 1 : 0;
        if (released != 0)
            selectedObject = 0;
        if (swipeComplete) {
            swipeDirection = 0;
            isSwiping = false;
        }
    }

    /**
     * Fixed at 3, matching the three styles setStyle builds.
     */
    int getStageCount() {
        return 3;
    }

    /**
     * Mirror of nextIndex: with more than two dancers, index 0 wraps to count - 1; with fewer it
     * gives -1.
     */
    int prevIndex(int index, int count) {
        return count > 2 ? (index > 0 ? index - 1 : count - 1) : (index > 0 ? index - 1 : -1);
    }

    /**
     * With no dance files, every index, including -1, maps to default_dance.dac in the app's files
     * directory. Otherwise an index at or above the count wraps by modulo (count 3, index 4 gives
     * file 1), and the file is looked up under dance_data on external storage.
     */
    String getDanceFilePath(int index) {
        String path;
        int safeIndex = index;
        if (dancerCount == 0) {
            path = context.getFilesDir() + "/default_dance.dac";
        } else {
            if (safeIndex >= dancerCount && dancerCount != 0) {
                safeIndex = safeIndex % dancerCount;
            }
            path = Environment.getExternalStorageDirectory() + "/dance_data/" + danceFileNames[safeIndex];
        }
        return path;
    }

    /**
     * drawFrame then sees frameIndex 0 and restarts from the first frame at offset 32.
     */
    void resetFrame() {
        frameIndex = 0;
    }

    // Brings the dancer three places away in to the entry edge of the stage.
    void updateAngle(int dancer, int direction) {
        int count = this.dancerCount;
        if (count == 0) {
            return;
        }

        if (direction > 0) {
            // Example with 5 dancers: when dancer 4 leaves at 180 while angles grow, dancer (4 +
            // 3) % 5 = 2 is set to 0. With direction -1, when dancer 0 leaves at 0, dancer (0 + 5
            // - 3) % 5 = 2 is set to 180.
            int targetSlot = (dancer + TOTAL_DANCER_SLOTS) % count;
            dancerAngles[targetSlot] = 0;
        } else if (direction < 0) {
            int targetSlot = (dancer + count - TOTAL_DANCER_SLOTS) % count;
            dancerAngles[targetSlot] = 180;
        }
    }

    /**
     * Buttons 3 to 6 are tested before the preview region 2, so a point inside both counts as the
     * button. Anything else returns 1, which no touch handler acts on.
     */
    int hitTest(int x, int y) {
        UiRegion[] regions = UiLayout.getInstance().regions;


        for (int i = 3; i < 7; i++) {
            if (UiLayout.hitTest(context, regions[i], x, y)) {
                return i;
            }
        }
        if (UiLayout.hitTest(context, regions[2], x, y)) {
            return 2;
        }

        return 1;
    }

    /**
     * Frees GL resources only when a GL handle was given. The stage renderer and backdrop are
     * nulled after release, so a later setStyle or release does not free them again.
     */
    public void release() {
        if (gl != null) {
            // Release the button textures
            UiLayout.getInstance().releaseRange(gl, 3, 6);

            if (stageRenderer != null) {
                stageRenderer.release(gl);
                stageRenderer = null;
            }
            if (backdrop != null) {
                backdrop.release(gl);
                backdrop = null;
            }

            leftTexture.release(gl);
            spareTexture.release(gl);
            rightTexture.release(gl);
            centerTexture.release(gl);

            // Suggest garbage collection to help clean up memory
            System.gc();
        }

    }

    /**
     * Ignored while busy. It records where the touch began and resets touchLastX to -1, so
     * onTouchMove uses touchDownX as its first reference. Buttons 3 and 4 show as pressed at once,
     * and buttons 5 and 6 only when no swipe is running. A touch on the preview is dropped while
     * busy or swiping.
     */
    public void onTouchDown(int x, int y) {
        if (isBusy == true) {
            return;
        }
        isTouching = true;
        touchDownX = x;
        touchLastX = -1;

        touchedObject = (short)hitTest(x, y);
        Log.e("DancerStageSel", "mDsCurObject = " + touchedObject);
        switch (touchedObject) {
            case 3:
            case 4:
                selectedObject = this.clearHighBit(touchedObject);
                break;

            case 2:
                if (isBusy == true || isSwiping == true) {
                    isTouching = false;
                }
                break;

            case 5:
            case 6:
                if (isSwiping == true) {
                    isTouching = false;
                } else {
                    selectedObject = this.clearHighBit(touchedObject);
                }
                break;

            default:
                break;
        }
    }

    /**
     * For buttons, sliding off the touched button sets its release bit so it draws unpressed, and
     * sliding back clears the bit. For the preview, a move of more than 10 pixels since the last
     * point starts a swipe against the finger: touchLastX 100 and x 115 give swipeDirection -1.
     */
    public void onTouchMove(int x, int y) {
        int currentHit = hitTest(x, y);
        if (isTouching == false) {
            return;
        }

        switch (touchedObject) {
            case 3:
            case 4:
            case 5:
            case 6:
                if (touchedObject != currentHit) {
                    if (selectedObject == touchedObject
                            && getHighBit(selectedObject) == 0) {
                        selectedObject = this.setHighBit(touchedObject);
                    }
                } else if (clearHighBit(selectedObject) == touchedObject
                        && getHighBit(selectedObject) != 0) {
                    selectedObject = this.clearHighBit(touchedObject);
                }
                break;

            case 2:
                if (isBusy == true || isSwiping == true) {
                    break;
                }

                if (touchLastX == -1) {
                    touchLastX = touchDownX;
                }
                if (x - touchLastX > 10) {
                    swipeDirection = -1;
                    isSwiping = true;
                } else if (touchLastX - x > 10) {
                    swipeDirection = 1;
                    isSwiping = true;
                }
                touchLastX = x;
                break;
        }
    }

    /**
     * Each button sets its release bit and queues its action on stageView only when the touch ends
     * over the same button: 3 queues NotifyHandlerTask, 4 ResetFrameTask, 5 SwipeLeftTask and 6
     * SwipeRightTask. isTouching is cleared at the end for every touched object.
     */
    public void onTouchUp(int x, int y) {
        if (isTouching == false) {
            return;
        }

        int currentTouch = hitTest(x, y);
        UiRegion uiRegion;

        switch (touchedObject) {
            case 3:
                selectedObject = this.setHighBit(touchedObject);
                if (currentTouch == touchedObject) {
                    this
                            .stageView.queueEvent(new NotifyHandlerTask(this));
                }
                break;


            case 2:
                if (currentTouch == touchedObject && isBusy == false
                        && isSwiping == false) {
                    uiRegion = UiLayout.getInstance().regions[2];
                    // A tap on the outer thirds of the preview swipes that way.
                    if (x > (uiRegion.hitRect.right - uiRegion.hitRect.left)
                            - (uiRegion.hitRect.right - uiRegion.hitRect.left)
                            / 3 + uiRegion.hitRect.left) {
                        // Example for a region from 0 to 300: x above 200 gives direction 1, x
                        // below 100 gives -1, and the middle third does nothing.
                        swipeDirection = 1;
                        isSwiping = true;
                    } else if (x < (uiRegion.hitRect.right - uiRegion.hitRect.left)
                            / 3 + uiRegion.hitRect.left) {
                        swipeDirection = -1;
                        isSwiping = true;
                    }
                    touchLastX = x;
                }
                break;

            case 4:
                selectedObject = this.setHighBit(touchedObject);
                if (currentTouch == touchedObject) {
                    this.stageView
                            .queueEvent(new ResetFrameTask(this));
                }
                break;

            case 5:
                selectedObject = this.setHighBit(touchedObject);
                if (currentTouch == touchedObject) {
                    this
                            .stageView.queueEvent(new SwipeLeftTask(this));
                }
                break;

            case 6:
                selectedObject = this.setHighBit(touchedObject);
                if (currentTouch == touchedObject) {
                    this.stageView
                            .queueEvent(new SwipeRightTask(this));
                }
                break;

            default:
                break;
        }
        isTouching = false;
    }

    /**
     * Fills a new 16-float direct buffer (64 bytes, native order) with the style's colors; every
     * sprite draw uses this buffer. The old stage renderer and backdrop are released before new
     * ones are made. Styles 0, 1 and 2 choose FireworkStage, DanceStageBackground or StageWall,
     * and updateParticles is then called with the new ParticleCache and a 16-entry array of zeros.
     */
    public void setStyle(int style) {
        colorBuffer = ByteBuffer.allocateDirect(64)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        DanceData.loadColorTable(colorBuffer, style);
        if (stageRenderer != null) {
            stageRenderer.release(gl);
            stageRenderer = null;
        }
        if (backdrop != null) {
            backdrop.release(gl);
            backdrop = null;
        }
        System.gc();
        backdrop = new ParticleCache();
        switch (style) {
            case 0:
                stageRenderer = new FireworkStage(context, gl);
                break;

            case 1:
                stageRenderer = new DanceStageBackground(context, gl);
                break;
            case 2:
                stageRenderer = new StageWall(context, gl);
                break;
            default:
                break;
        }
        stageRenderer.updateParticles(backdrop, new int[16]);

    }


}
