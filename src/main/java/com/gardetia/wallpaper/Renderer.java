/*
 * Callbacks the render thread makes: created once per new context, changed per new surface, then
 * draw on each frame.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface Renderer {
    void onDrawFrame(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceCreated(GL10 gl, EGLConfig config);
}
