package com.gardetia.wallpaper;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;

public class ConfigChooserTest {
    /** An EGL offering these configs in their order, each with {red, green, blue, alpha, depth, stencil}. */
    static EGL10 egl(Map<EGLConfig, int[]> configs) {
        int[] names = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
                EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
        // A proxy treats eglChooseConfig as listing the map's configs and every other call as
        // eglGetConfigAttrib(display, config, attribute, value).
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
                new Class<?>[] {EGL10.class}, (p, m, a) -> {
                    if (m.getName().equals("eglChooseConfig")) {
                        // A null array is the count-only call. Configs are copied in the
                        // LinkedHashMap's insertion order.
                        if (a[2] != null) configs.keySet().toArray((EGLConfig[]) a[2]);
                        ((int[]) a[4])[0] = configs.size();
                        return true;
                    }
                    for (int i = 0; i < names.length; i++)
                        if (names[i] == (Integer) a[2]) ((int[]) a[3])[0] = configs.get(a[1])[i];
                    return true;
                });
    }

    @Test
    public void rgb565ChooserTakesTheClosestConfigWithDepth() {
        EGLConfig rgba8888 = new EGLConfig() {}, noDepth = new EGLConfig() {}, rgb565 = new EGLConfig() {};
        Map<EGLConfig, int[]> configs = new LinkedHashMap<>();
        configs.put(rgba8888, new int[] {8, 8, 8, 8, 24, 8});
        configs.put(noDepth, new int[] {5, 6, 5, 0, 0, 0});
        configs.put(rgb565, new int[] {5, 6, 5, 0, 16, 0});
        // With depth required, the 5-6-5 config with 16-bit depth beats both the 8888 one and the
        // one without depth.
        assertSame(rgb565, new Rgb565ConfigChooser(true).chooseConfig(egl(configs), null));
        assertSame(noDepth, new Rgb565ConfigChooser(false).chooseConfig(egl(configs), null));
        configs.remove(rgb565);
        // Without a 5-6-5 config that has depth, the 8888 one with depth is taken.
        assertSame(rgba8888, new Rgb565ConfigChooser(true).chooseConfig(egl(configs), null));
    }

    @Test
    public void noMatchingOrNoFittingConfigIsRefused() {
        Map<EGLConfig, int[]> configs = new LinkedHashMap<>();
        try {
            // An empty list fails before any attribute is read.
            new Rgb565ConfigChooser(true).chooseConfig(egl(configs), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No configs match configSpec", e.getMessage());
        }
        configs.put(new EGLConfig() {}, new int[] {5, 6, 5, 0, 0, 0});
        try {
            // One config exists but lacks the required depth.
            new Rgb565ConfigChooser(true).chooseConfig(egl(configs), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No config chosen", e.getMessage());
        }
    }
}
