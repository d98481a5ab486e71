/*
 * Stand-in (Robolectric shadow) for android.opengl.GLUtils.texImage2D, a native upload to the
 * device GL: it records "texImage2D width height" into the last stand-in GL's record (StubGL) and uploads nothing.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.gardetia.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (bitmap.isRecycled()) throw new IllegalArgumentException("bitmap is recycled");
        // target, level and border are ignored here, unlike GLUtils.
        StubGL.record("texImage2D " + bitmap.getWidth() + " " + bitmap.getHeight());
    }
}
