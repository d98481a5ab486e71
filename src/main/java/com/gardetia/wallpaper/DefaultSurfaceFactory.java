package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultSurfaceFactory implements SurfaceFactory {
	/**
	 * Retries every 10 ms until a surface is created, swallowing errors. An interrupt ends the
	 * retries: it is kept on the thread and null is returned.
	 */
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		EGLSurface result = null;
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config,
						nativeWindow, null);
			} catch (Throwable e) {
			}
			if (result == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return result;
	}

	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
