/*
 * Render loop that redraws the settings surface about every 40 ms (about 25 frames a second) for
 * as long as surfaceView.running is true.
 */
package com.gardetia.settings;

class RenderThread extends Thread{
	final SettingSurfaceView surfaceView;
	RenderThread(SettingSurfaceView surfaceView)
	{
		this.surfaceView = surfaceView;
		setName("VFD Thread");
	}

	public void run()
	{
		// The flag is checked once per frame, so clearing it stops drawing within one frame.
		while (surfaceView.running) {
			surfaceView.drawFrame();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
