/*
 * Strategy for creating an EGL window surface for a native window and destroying it, so the
 * creation policy can be swapped.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface SurfaceFactory {
	EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface);
}
