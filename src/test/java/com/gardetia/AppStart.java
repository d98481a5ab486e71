package com.gardetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.gardetia.settings.SettingActivity;
import com.gardetia.stubs.StubGL;
import com.gardetia.wallpaper.WallpaperService;
import com.up.offers.OfferServer;
import com.up.offers.OffersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's start in Robolectric (README): runs the offer server stand-in at offers.url, launches
 * the launcher SettingActivity and the live wallpaper's engine, lets them run a few seconds, and
 * writes what the screens show to target/start-menu.png and target/start-offers.png and what the
 * wallpaper drew (the stand-in GL's record) to the console. It does the host's part and no more.
 * Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server runs before the app starts, so the app's first requests find the three
        // offers.
        OfferServer.start();
        OfferServer.addOffer("com.example.notes", "Notes", 10, 0, 0);
        OfferServer.addOffer("com.example.weather", "Weather", 20, 0, 0);
        OfferServer.addOffer("com.example.chess", "Chess", 30, 0, 0);
        try {
            SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // runFor lets background threads answer while the main looper delivers their results.
            runFor(2000);
            // lockCanvas() is null in the host: the menu is drawn the way the render loop would.
            Bitmap menu = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            launcher.surfaceView.onDraw(new Canvas(menu));
            save(menu, "start-menu.png");

            WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
            android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
            SurfaceHolder holder = engine.getSurfaceHolder();
            // Engine callbacks come in the system's order: create, surface created, size, then
            // visible.
            engine.onCreate(holder);
            engine.onSurfaceCreated(holder);
            // 720x1280 is the configured w360dp-h640dp at xhdpi, twice 360 by 640.
            engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 720, 1280);
            engine.onVisibilityChanged(true);
            runFor(3000);
            printGlRecord();
            // Teardown runs in reverse, hiding the engine before its surface, the engine and the
            // service go.
            engine.onVisibilityChanged(false);
            engine.onSurfaceDestroyed(holder);
            engine.onDestroy();
            service.onDestroy();

            Activity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
            runFor(3000);
            View window = offers.getWindow().getDecorView();
            // The window is sized to the same 720x1280 screen by hand before it is drawn into the
            // bitmap.
            window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 720, 1280);
            Bitmap wall = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(wall));
            save(wall, "start-offers.png");
            launcher.finish();
        } finally {
            // Stops the server even when a step throws.
            OfferServer.stop();
        }
    }

    /** Lets the app's threads run (real time) while the main looper serves its messages (host time). */
    static void runFor(long millis) throws InterruptedException {
        // The deadline is wall-clock. Each pass advances the looper 20 ms of host time and sleeps
        // 20 ms of real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void printGlRecord() {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (String call : StubGL.snapshot()) {
            int space = call.indexOf(' ');
            // A call's name is its text before the first space: "glClear x" counts as glClear.
            String name = space < 0 ? call : call.substring(0, space);
            counts.merge(name, 1, Integer::sum);
        }
        // One frame is one eglSwapBuffers call, 0 when none was recorded.
        System.out.println("The wallpaper drew " + counts.getOrDefault("eglSwapBuffers", 0)
                + " frames; GL calls recorded: " + counts);
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        // Creates target when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
