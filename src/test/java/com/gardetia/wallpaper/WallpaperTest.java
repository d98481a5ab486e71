package com.gardetia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gardetia.Common.DanceData;
import com.gardetia.stubs.StubGL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The wallpaper as the host runs it: service -> engine -> GLThread -> EglHelper -> renderer. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    Application app;
    WallpaperService service;
    GLEngine engine;
    SurfaceHolder holder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DanceData.setFeeIndex(app, 7); // all stages paid: no fee check in these runs
        WallpaperRenderer.firstFrame = true;
    }

    @After
    public void tearDown() {
        if (engine != null) {
            engine.onDestroy();
            service.onDestroy();
        }
    }

    void start(int stage) {
        DanceData.setStageIndex(app, stage);
        service = Robolectric.buildService(WallpaperService.class).create().get();
        engine = (GLEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 720, 1280);
        engine.onVisibilityChanged(true);
    }

    /** Waits for the current GL's next n whole frames and returns their calls. */
    static List<String> frames(int n) {
        long end = SystemClock.uptimeMillis() + 20000;
        while (StubGL.calls() == null) sleep(10);
        int start = StubGL.count("eglSwapBuffers");
        while (StubGL.count("eglSwapBuffers") < start + n + 1) {
            assertTrue("no frames", SystemClock.uptimeMillis() < end);
            sleep(10);
        }
        List<String> all = StubGL.snapshot();
        int swaps = 0, from = 0, to = 0;
        for (int i = 0; i < all.size(); i++) {
            if (!all.get(i).equals("eglSwapBuffers")) continue;
            swaps++;
            if (swaps == start + 1) from = i + 1;
            if (swaps == start + n + 1) to = i + 1;
        }
        return new ArrayList<>(all.subList(from, to));
    }

    static int count(List<String> calls, String name) {
        int n = 0;
        for (String c : calls) if (c.startsWith(name)) n++;
        return n;
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    @Test
    public void eachStageDrawsItsSceneDancerAndBarsEveryFrame() {
        for (int stage = 0; stage < 3; stage++) {
            start(stage);
            long t = System.currentTimeMillis();
            List<String> first = frames(3);
            System.out.println("first " + (System.currentTimeMillis() - t));
            assertTrue(count(first, "texImage2D") > 0); // stage image and particle textures
            List<String> calls = frames(5);
            System.out.println("stage " + stage + ": " + calls.size() + " " + count(calls, "glDrawTexfOES") + " " + count(calls, "glDrawElements") + " " + count(calls, "glTexSubImage2D"));
            assertTrue(count(calls, "glDrawTexfOES") >= 5);  // the stage each frame
            assertTrue(count(calls, "glTexSubImage2D") >= 5); // the dancer's frame each frame
            assertTrue(count(calls, "glDrawElements") >= 10);  // dancer and particle quads
            engine.onDestroy();
            service.onDestroy();
            engine = null;
        }
    }
}
