/*
 * Drives a wallpaper scene from the render loop's callbacks. onSurfaceCreated sets fixed GL state.
 * onSurfaceChanged sets the view, frees the previous resources and builds a scene, particle cache
 * and dancer for the current stage index, which onDrawFrame then draws every frame. Screen sizes
 * and scale factors are shared through static fields of helper classes, and a side thread may post
 * a message to the handler when the stored fee mask lacks the current stage's bit.
 */
package com.gardetia.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.gardetia.Common.AppHelper;
import com.gardetia.Common.BitmapUtil;
import com.gardetia.Common.DanceData;
import com.gardetia.Common.DanceRenderer;
import com.gardetia.Common.DanceStageBackground;
import com.gardetia.Common.FireworkStage;
import com.gardetia.Common.ParticleCache;
import com.gardetia.Common.RenderLayer;
import com.gardetia.Common.StageWall;
import com.gardetia.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * scene, particleCache and dancer exist only after onSurfaceChanged. onDrawFrame relies on that call
 * having come first.
 */
public class WallpaperRenderer implements Renderer {
    private final String tag = "WallpaperRender";
    public  Context  context = null;
    private int      frameCount = 0;
    public  int      style = 0;
    private RenderLayer scene = null;
    private ParticleCache particleCache = null;
    private DanceRenderer dancer    = null;
    /**
     * Cleared by the first onDrawFrame, which then resets frameCount to 0.
     */
    public  static boolean firstFrame = true;
    /**
     * Refilled every frame and passed to the scene both when drawing and when building particles.
     */
    public  static int barHeights[] = new int[16];
    private GL10 gl = null;
    /**
     * The implicit no-argument Handler constructor binds to the Looper of the thread that creates
     * this renderer, so message 1 is handled there, not on the render thread.
     */
    Handler handler = new RenderHandler(this);

    /**
     * Each of the 16 bars gets a random height from 60 up to a ceiling that peaks mid-row: bar 0
     * takes 0–999 mod 56, so 60–115; bar 8 mod 256, so 60–315; bar 15 mod 81, so 60–140.
     */
    public static void randomizeBarHeights() {
        for(int i = 0; i < 16; i++) {
            if(i <= 8)
                barHeights[i] = (int)(Math.random() * 1000.0) % (i * 200 / 8 + 56) + 60;
            else
                barHeights[i] = (int)(Math.random() * 1000.0) % ((16 - i) * 200 / 8 + 56) + 60;

        }
    }

    public WallpaperRenderer(Context context)
    {
        Log.e(tag, "WallpaperRender");
        this.context = context;
    }

    /**
     * Reached through queued events on the render thread; touches are ignored until a scene
     * exists.
     */
    public void handleTouch(MotionEvent event) {
        if (this.scene != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only presses are hit-tested.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.scene.isHit(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl_) {
        gl_.glMatrixMode(GL10.GL_MODELVIEW);
        gl_.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl_.glLoadIdentity();
        WallpaperRenderer.randomizeBarHeights();
        frameCount++;

        if (firstFrame) {
            frameCount = 0;
            firstFrame = false;
        }

        // frameCount restarts at 0 after each onSurfaceChanged, so the app name goes to the scene
        // once, on the 20th frame of each new surface (the 21st if firstFrame was still set).
        if (frameCount == 20)
            scene.onMessage(context.getString(R.string.app_name));

        // The overlay is drawn last so it lies over the dancer.
        scene.draw(gl_, barHeights);
        dancer.draw(gl_);
        dancer.acquire();
        scene.drawOverlay(gl_, barHeights);
    }

    /**
     * The GL state for a surface of this size; the settings' stage chooser draws with it too.
     */
    public static void setUpView(GL10 gl_, int width, int height) {
        gl_.glViewport(0, 0, width, height);
        gl_.glMatrixMode(GL10.GL_PROJECTION);
        gl_.glLoadIdentity();
        // Top at 0 and bottom at height put the origin at the top left with y growing down, the
        // same axes as the raw touch coordinates handleTouch passes to isHit.
        gl_.glOrthof(0.0f, width, height, 0.0f, 0.0f, 1.0f);
        gl_.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl_.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl_.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl_.glEnable(GL10.GL_BLEND);
        // A source factor of GL_ONE assumes colors already multiplied by alpha.
        gl_.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl_.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl_.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl_.glMatrixMode(GL10.GL_MODELVIEW);
        gl_.glLoadIdentity();
    }

    @Override
    public void onSurfaceChanged(GL10 gl_, int width, int height) {
        Log.e(tag, "onSurfaceChanged");
        setUpView(gl_, width, height);

        // The static flag makes the check run once each time it is set. Example: stage 2 tests
        // mask bit 0b100; if that bit is clear, a new thread posts message 1 through
        // MessageSender.
        if (WorldReceiver.needsFeeCheck) {
            WorldReceiver.needsFeeCheck = false;
            // The current stage's bit is not set in the fee mask
            if ((DanceData.getFeeIndex(context) & 0x1 << DanceData.getStageIndex(context)) == 0)
                new Thread(new MessageSender(this)).start();
        }

        // Frees the old scene with the gl it was built on, so gl must be replaced only afterwards.
        release();
        gl = gl_;
        BitmapUtil.viewWidth = width;
        BitmapUtil.viewHeight = height;
        // Layouts scale from 720×1280: a 1080×1920 view gives scaleX and scaleY of 1.5, and the
        // cell height follows the width scale.
        BitmapUtil.scaleY = height / 1280.0f;
        BitmapUtil.scaleX = width / 720.0f;
        AppHelper.defaultCellHeight = (int)(AppHelper.defaultCellWidth * BitmapUtil.scaleX);
        AppHelper.createIndexBuffer(gl_);
        particleCache = new ParticleCache();
        style = DanceData.getStageIndex(context);

        // Stage index 0, 1 or 2 picks the scene; its particles are then built from the current bar
        // heights.
        if (style == 0) {
            scene = new FireworkStage(context, gl_);
        } else if (style == 1) {
            scene = new DanceStageBackground(context, gl_);
        } else if (style == 2) {
            scene = new StageWall(context, gl_);
        }
        scene.updateParticles(particleCache, barHeights);
        dancer = new DanceRenderer(context);
        frameCount = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl_, EGLConfig eglConfig) {
        Log.e(tag, "onSurfaceCreated");
        setUpState(gl_);
    }

    /**
     * The GL state for a new context; the settings' stage chooser starts with it too.
     */
    public static void setUpState(GL10 gl_) {
        gl_.glShadeModel(GL10.GL_FLAT);
        gl_.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl_.glDisable(GL10.GL_DITHER);
        gl_.glDisable(GL10.GL_MULTISAMPLE);
        gl_.glEnable(GL10.GL_TEXTURE_2D);
        gl_.glEnable(GL10.GL_BLEND);
        gl_.glDisable(GL10.GL_DEPTH_TEST);
    }

    /**
     * Skips any member that was never built.
     */
    public void release() {
        Log.e(tag, "WallpaperRender release");
        if (scene != null){
            scene.release(gl);
            scene = null;
        }
        if (particleCache != null) {
            particleCache.release(gl);
            particleCache = null;
        }
        if (dancer != null) {
            dancer.dispose();
        }
        gl = null;
        System.gc();
    }

}
