/*
 * Config chooser that asks EGL for the requested sizes as minimums and then picks the match
 * closest to the RGBA targets. Configs with less depth or stencil than requested are skipped, and
 * among the rest the smallest summed colour-size difference wins.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ClosestConfigChooser extends BaseConfigChooser {
	public ClosestConfigChooser(int r, int g, int b, int a, int depth,
			int stencil) {
		super(new int[] { 
				EGL10.EGL_RED_SIZE, r, 
				EGL10.EGL_GREEN_SIZE, g,
				EGL10.EGL_BLUE_SIZE, b, 
				EGL10.EGL_ALPHA_SIZE, a,
				EGL10.EGL_DEPTH_SIZE, depth, 
				EGL10.EGL_STENCIL_SIZE, stencil, 
				EGL10.EGL_NONE });
		// One-slot buffer reused by every getAttrib call, so one chooser should not run
		// selectConfig on two threads at once.
		mValue = new int[1];
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}
	
	private int getAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute, int dflt) {
		// Returns dflt when the attribute query fails.
		return egl.eglGetConfigAttrib(display, config, attribute,
				mValue) ? mValue[0] : dflt;
	}
	
	@Override
	public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		EGLConfig closestConfig = null;
		// Any config 1000 or more away is never chosen. If nothing qualifies the result is null
		// and chooseConfig throws.
		int closestDistance = 1000;
		for (EGLConfig config : configs) {
			int d = getAttrib(egl, display, config,
					EGL10.EGL_DEPTH_SIZE, 0);
			int s = getAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);
			if ((d >= mDepthSize) && (s >= mStencilSize)) {
				int r = getAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = getAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);
				// For targets 5,6,5,0, a config of 8,8,8,8 scores 3+2+3+8 = 16, while an exact
				// 5,6,5,0 config scores 0.
				int distance = Math.abs(r - mRedSize)
						+ Math.abs(g - mGreenSize)
						+ Math.abs(b - mBlueSize)
						+ Math.abs(a - mAlphaSize);
				// Strict comparison keeps the earliest of equally close configs.
				if (distance < closestDistance) {
					closestDistance = distance;
					closestConfig = config;
				}
			}
		}
		return closestConfig;
	}

	private int[] mValue;
	/**
	 * Protected so subclasses can change the ranking targets after the EGL request spec is built.
	 */
	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;
}
