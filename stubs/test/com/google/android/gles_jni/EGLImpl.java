/*
 * Stand-in for android-all's com.google.android.gles_jni.EGLImpl, the device's native EGL that
 * javax.microedition.khronos.egl.EGLContext.getEGL() returns (it needs libEGL, which the host
 * lacks: UnsatisfiedLinkError). javax.* classes are loaded outside Robolectric's sandbox, so no
 * shadow can reach them; this class wins over android-all's on the test class path instead.
 * An EGL10 whose display, config, context and surface calls all succeed, rendering nothing.
 * get() hands the call record of the last GL made (see EGLContextImpl, com.gardetia.stubs.StubGL).
 */
package com.google.android.gles_jni;

import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10, Supplier<List<String>> {
    static volatile List<String> last;

    public List<String> get() { return last; }

    public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] num) {
        if (configs != null && size > 0) configs[0] = new EGLConfig() {};
        // spec is ignored: every request matches one config, even with configs null.
        num[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        // Every config reads as RGB565 with 16-bit depth, others 0.
        value[0] = attribute == EGL_RED_SIZE || attribute == EGL_BLUE_SIZE ? 5
                : attribute == EGL_GREEN_SIZE ? 6 : attribute == EGL_DEPTH_SIZE ? 16 : 0;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) {
        return new EGLSurfaceImpl(1);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) {
        return new EGLSurfaceImpl(1);
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) {
        return new EGLSurfaceImpl(1);
    }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) {
        List<String> calls = last;
        if (calls != null) calls.add("eglSwapBuffers");
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return new EGLDisplayImpl(1); }
    public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(d, null, configs, size, num); }
    /**
     * Stays EGL_NO_CONTEXT after eglMakeCurrent, unlike real EGL.
     */
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    public String eglQueryString(EGLDisplay d, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
