package com.gardetia.wallpaper;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Owns the EGL display, config, context and window surface of one GLThread. start() makes the
 * context, createSurface() binds a surface for the holder (no GL if interrupted first),
 * releaseContext() drops both and finish() ends the display.
 */
class EglHelper {
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	private EGLContext eglContext;
	EGLConfig eglConfig;
	private final ConfigChooser configChooser;
	private final ContextFactory contextFactory;
	private final SurfaceFactory surfaceFactory;
	private final GLWrapper glWrapper;

	EglHelper(ConfigChooser configChooser, ContextFactory contextFactory,
			SurfaceFactory surfaceFactory, GLWrapper glWrapper) {
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = glWrapper;
	}

	public void start() {
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
		}
		if (eglDisplay == null) {
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(eglDisplay, new int[2]);
		}
		if (eglConfig == null) {
			eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		}
		if (eglContext == null) {
			eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
			if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
				eglContext = null;
				throw new RuntimeException("createContext failed");
			}
		}
		eglSurface = null;
	}

	public GL createSurface(SurfaceHolder holder) {
		destroySurface();
		eglSurface = surfaceFactory.createSurface(egl, eglDisplay, eglConfig, holder);
		if (eglSurface == null) {
			return null; // interrupted before a surface was made
		}
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
		GL gl = eglContext.getGL();
		if (glWrapper != null) {
			gl = glWrapper.wrap(gl);
		}
		return gl;
	}

	/**
	 * Returns false when the context was lost and must be made again.
	 */
	public boolean swap() {
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}

	private void destroySurface() {
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
		}
		eglSurface = null;
	}

	public void releaseContext() {
		destroySurface();
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
	}

	public void finish() {
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
		eglConfig = null;
	}
}
