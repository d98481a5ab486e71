/*
 * Chooses an EGL framebuffer config in two passes. The first counts the configs that match
 * mConfigSpec, and the second fetches them. A subclass's selectConfig then picks one. No matches,
 * or no pick, raises IllegalArgumentException.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements ConfigChooser {
	public BaseConfigChooser(int[] configSpec) {
		mConfigSpec = configSpec;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// Passing a null array only counts the matches into num_config[0].
		egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException(
					"No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		// Second call fills an array of exactly the counted size.
		egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs,
				num_config);
		EGLConfig config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	/**
	 * Subclasses return the chosen config, or null to make chooseConfig throw.
	 */
	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);
	
	protected int[] mConfigSpec;
}
