/*
 * Test-side reader of the GL/EGL stand-in (com.google.android.gles_jni.EGLImpl/EGLContextImpl in
 * stubs/test, which replace the device's native EGL and GL): the calls recorded on the last GL an
 * EGL context handed out, reached through EGLContext.getEGL() as the app reaches it.
 * calls() is live and synchronized; eglSwapBuffers marks the end of each frame.
 */
package com.gardetia.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public final class StubGL {
    /** A GL of its own (a new EGL context, which becomes the last one), for code run by hand. */
    public final GL gl;

    public StubGL() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        gl = egl.eglCreateContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null,
                EGL10.EGL_NO_CONTEXT, null).getGL();
    }

    /** The record of the last GL made, or null before any. */
    @SuppressWarnings("unchecked")
    public static List<String> calls() {
        // With android-all's own EGLImpl this cast throws ClassCastException.
        return ((Supplier<List<String>>) EGLContext.getEGL()).get();
    }

    /** A copy of the record, safe to walk while the render thread draws. */
    public static List<String> snapshot() {
        List<String> calls = calls();
        if (calls == null) return new ArrayList<String>();
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** How many recorded calls have this name (with any arguments). */
    public static int count(String name) {
        int n = 0;
        for (String c : snapshot()) if (c.equals(name) || c.startsWith(name + " ")) n++;
        return n;
    }

    public static void record(String call) {
        List<String> calls = calls();
        if (calls != null) calls.add(call);
    }
}
