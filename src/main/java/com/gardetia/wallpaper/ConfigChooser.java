/*
 * Strategy for choosing an EGL framebuffer config for a display.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface ConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
