package com.gardetia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gardetia.Common.DanceData;
import com.gardetia.Common.PointsManager;
import com.gardetia.R;
import com.gardetia.stubs.StubGL;
import com.up.offers.AdManager;
import com.up.offers.OfferServer;
import com.up.offers.OffersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGL10;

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
        DanceData.setFeeIndex(app, 7); // all stages paid: the fee check passes
        // The flag is static and other tests clear it.
        WallpaperRenderer.firstFrame = true;
    }

    @After
    public void tearDown() {
        // engine is null when a test already tore down. The engine is destroyed before its
        // service.
        if (engine != null) {
            engine.onDestroy();
            service.onDestroy();
            engine = null;
        }
    }

    void start(int stage) {
        DanceData.setStageIndex(app, stage);
        // calls() returns a new list for each GL context, so the reference check below waits for
        // this start's context.
        List<String> old = StubGL.calls();
        service = Robolectric.buildService(WallpaperService.class).create().get();
        engine = (GLEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 720, 1280);
        engine.onVisibilityChanged(true);
        waitFor(() -> StubGL.calls() != old);
    }

    static void waitFor(BooleanSupplier done) {
        // A 30 s bound. The main looper is idled because the GL thread posts work to it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The current GL's calls split into frames ([0] holds the set-up too), at least n. */
    static List<List<String>> frames(int n) {
        waitFor(() -> StubGL.count("eglSwapBuffers") >= n);
        List<List<String>> frames = new ArrayList<>();
        List<String> frame = new ArrayList<>();
        // Calls after the last eglSwapBuffers belong to an unfinished frame and are dropped.
        for (String c : StubGL.snapshot()) {
            if (!c.equals("eglSwapBuffers")) frame.add(c);
            else {
                frames.add(frame);
                frame = new ArrayList<>();
            }
        }
        return frames;
    }

    static int count(List<String> calls, String name) {
        int n = 0;
        // Prefix match, so "glTranslatef 600.0" counts calls with any further arguments.
        for (String c : calls) if (c.startsWith(name)) n++;
        return n;
    }

    /** Frames, from the given one on, that upload a texture other than a 32x32 particle. */
    static List<Integer> textUploads(List<List<String>> frames, int from) {
        List<Integer> found = new ArrayList<>();
        for (int i = from; i < frames.size(); i++)
            for (String c : frames.get(i))
                if (c.startsWith("texImage2D") && !c.equals("texImage2D 32 32")) found.add(i);
        return found;
    }

    @Test
    public void eachStageDrawsItsSceneDancerAndParticlesEveryFrame() {
        for (int stage = 0; stage < 3; stage++) {
            start(stage);
            List<List<String>> frames = frames(6);
            // Frame 0 also holds the set-up, where the textures are uploaded.
            assertTrue(count(frames.get(0), "texImage2D") > 1); // stage image, particles
            for (List<String> f : frames.subList(1, 6)) {
                assertTrue(count(f, "glDrawTexfOES") > 0); // the stage
                assertEquals(1, count(f, "glTexSubImage2D")); // the dancer's next frame
                assertTrue(count(f, "glDrawElements") > 1); // dancer and particle quads
            }
            tearDown();
        }
    }

    @Test
    public void appNameShowsAtFrame20AndAgainAfterMusicChanges() {
        start(2); // the wall: the name becomes a texture drawn on it
        List<List<String>> frames = frames(22);
        assertEquals(List.of(20), textUploads(frames, 1));
        // Waits for 24 frames. sent is the count of complete frames before the broadcast.
        int sent = frames(24).size();
        app.sendBroadcast(new Intent("com.music.metachanged").putExtra("track", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> textUploads(frames(1), 21).size() == 1);
        // The name returns no sooner than 20 frames after the music change.
        assertTrue(textUploads(frames(1), 21).get(0) >= sent + 20);
    }

    @Test
    public void touchAddsAParticleWhereTheStageWasTouched() {
        start(0);
        frames(3);
        assertEquals(0, StubGL.count("glTranslatef 600.0"));
        // Touch at x 600 on the 720-wide surface. The particle's position shows up as a
        // glTranslatef.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
        waitFor(() -> StubGL.count("glTranslatef 600.0") > 0);
    }

    @Test
    public void pauseResumeSurfaceLossAndEndStopCleanly() throws Exception {
        start(1);
        frames(2);
        List<String> before = StubGL.calls();
        engine.onVisibilityChanged(false);
        // Gives the GL thread time to reach its pause before the count is taken.
        Thread.sleep(200);
        int paused = StubGL.count("eglSwapBuffers");
        Thread.sleep(300);
        assertEquals(paused, StubGL.count("eglSwapBuffers"));
        // The same call list means no new context was made while hidden.
        assertTrue("paused, the thread makes no new context", StubGL.calls() == before);
        engine.onVisibilityChanged(true); // a new context: the scene is built again
        waitFor(() -> StubGL.calls() != before && StubGL.count("eglSwapBuffers") > 1);
        engine.onSurfaceDestroyed(holder); // returns once the thread let go of the surface
        int stopped = StubGL.count("eglSwapBuffers");
        Thread.sleep(300);
        assertEquals(stopped, StubGL.count("eglSwapBuffers"));
        // glThread is private, so reflection is the only way to check the thread has ended.
        java.lang.reflect.Field f = GLEngine.class.getDeclaredField("glThread");
        f.setAccessible(true);
        Thread thread = (Thread) f.get(engine);
        engine.onDestroy();
        assertFalse(thread.isAlive());
        service.onDestroy(); // releases the scene's textures
        engine = null;
        assertTrue(StubGL.count("glDeleteTextures") > 0);
    }

    @Test
    public void anInterruptEndsTheWaitForAWindowSurface() throws Exception {
        // Every EGL call throws, so the factory never gets a window surface and keeps waiting.
        EGL10 windowGone = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
                new Class<?>[] {EGL10.class}, (proxy, m, args) -> {
                    throw new IllegalArgumentException("no window");
                });
        Object[] made = {"none"};
        // made starts as "none", so null shows createSurface itself returned null.
        Thread render = new Thread(() -> made[0] = new DefaultSurfaceFactory().createSurface(windowGone, null, null, null));
        // A daemon thread, so a hang here cannot keep the JVM from exiting.
        render.setDaemon(true);
        render.start();
        render.interrupt();
        render.join(5000);
        assertFalse(render.isAlive());
        assertNull(made[0]);
    }

    @Test
    public void feeCheckOffersTheWallWithoutPointsAndBuysWithThirty() throws Exception {
        OfferServer.start(); // balance 0
        PointsManager.instance = null;
        DanceData.setFeeIndex(app, 1); // stage 0 paid, stage 1 not
        // Static flag that makes the next start run the fee check.
        WorldReceiver.needsFeeCheck = true;
        start(1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(WorldDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Without points, offering the dialog does not change the fee index.
        assertEquals(1, DanceData.getFeeIndex(app));
        // Both activities come from the same dialog intent. Cancel starts nothing; OK opens the
        // offer wall.
        WorldDialogActivity cancel = Robolectric.buildActivity(WorldDialogActivity.class, dialog).setup().get();
        cancel.findViewById(R.id.cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        WorldDialogActivity ok = Robolectric.buildActivity(WorldDialogActivity.class, dialog).setup().get();
        ok.findViewById(R.id.ok).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(OffersActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tearDown();

        OfferServer.setBalance(30);
        PointsManager.instance = null;
        PointsManager.getInstance(app); // the offer wall starts and learns the balance
        waitFor(() -> AdManager.getPoints(app) == 30);
        WorldReceiver.needsFeeCheck = true;
        start(1);
        // 3 is stage 0's bit 1 plus stage 1's bit 2.
        waitFor(() -> DanceData.getFeeIndex(app) == 3); // stage 1's bit added
        waitFor(() -> OfferServer.getBalance() == 0);
        assertEquals(1, DanceData.getStageIndex(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPaidStageIsNotCheckedAgain() {
        // 4 is stage 2's bit alone.
        DanceData.setFeeIndex(app, 4);
        WorldReceiver.needsFeeCheck = true;
        start(2);
        frames(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The check clears the flag even when it finds the stage already paid.
        assertFalse(WorldReceiver.needsFeeCheck);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
