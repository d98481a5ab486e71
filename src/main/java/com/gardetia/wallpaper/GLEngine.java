package com.gardetia.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper engine that draws through a GLThread: the host's surface callbacks and visibility are
 * handed to the thread, which calls the renderer.
 */
public class GLEngine extends WallpaperService.Engine {
	private GLThread glThread;

	public GLEngine(GLWallpaperService service) {
		service.super();
	}

	/**
	 * Starts the render thread; call once, before the surface is created.
	 */
	public void setRenderer(Renderer renderer) {
		glThread = new GLThread(renderer, new Rgb565ConfigChooser(true), new DefaultContextFactory(),
				new DefaultSurfaceFactory(), null);
		glThread.start();
	}

	public void setRenderMode(int renderMode) {
		glThread.setRenderMode(renderMode);
	}

	/**
	 * Runs the event on the render thread, before its next frame.
	 */
	public void queueEvent(Runnable event) {
		glThread.queueEvent(event);
	}

	public void onPause() {
		glThread.onPause();
	}

	public void onResume() {
		glThread.onResume();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			onResume();
		} else {
			onPause();
		}
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		glThread.setSurface(holder);
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		glThread.setSize(width, height);
		super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		glThread.onSurfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		glThread.requestExitAndWait();
	}
}
