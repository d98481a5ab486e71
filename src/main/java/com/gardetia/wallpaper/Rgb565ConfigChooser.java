/*
 * Requests at least 4 bits per colour channel, no alpha and optionally a 16-bit depth buffer from
 * EGL, then ranks the matches by closeness to 5-6-5 RGB.
 */
package com.gardetia.wallpaper;

public class Rgb565ConfigChooser

extends ClosestConfigChooser {

	public Rgb565ConfigChooser(boolean withDepthBuffer) {
		super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
		// Raising the targets after super() changes only the ranking, because the spec sent to EGL
		// still asks for 4 bits each.
		mRedSize = 5;
		mGreenSize = 6;
		mBlueSize = 5;
	}
}
