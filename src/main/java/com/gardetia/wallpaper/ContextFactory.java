/*
 * Strategy for creating and destroying EGL rendering contexts, so the context setup for a display
 * and config can be supplied separately.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface ContextFactory {
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);

	void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context);
}
