package com.gardetia.settings;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.gardetia.Common.AppHelper;
import com.gardetia.Common.DanceRenderer2;
import com.gardetia.wallpaper.WallpaperRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The stage chooser: a GLSurfaceView running DanceRenderer2. The renderer is built when the
 * surface has a size and rebuilt by refresh() from the saved stage and dancer.
 */
public class StageSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	final SettingActivity host;
	public DanceRenderer2 renderer = null;
	GL10 gl = null;

	public StageSurfaceView(SettingActivity host) {
		super(host);
		this.host = host;
		setRenderer(this);
	}

	public SettingActivity getHost() {
		return host;
	}

	/**
	 * Rebuilds the renderer on the GL thread, so it starts again from DanceData's stage and dancer.
	 */
	public void refresh() {
		queueEvent(new Runnable() {
			public void run() {
				if (gl != null) {
					if (renderer != null) {
						renderer.release();
					}
					renderer = new DanceRenderer2(StageSurfaceView.this, gl);
				}
			}
		});
	}

	public void release() {
		queueEvent(new Runnable() {
			public void run() {
				if (renderer != null) {
					renderer.release();
					renderer = null;
				}
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl_, EGLConfig config) {
		WallpaperRenderer.setUpState(gl_);
	}

	@Override
	public void onSurfaceChanged(GL10 gl_, int width, int height) {
		WallpaperRenderer.setUpView(gl_, width, height);
		AppHelper.createIndexBuffer(gl_);
		if (renderer != null) {
			renderer.release();
		}
		gl = gl_;
		renderer = new DanceRenderer2(this, gl_);
	}

	@Override
	public void onDrawFrame(GL10 gl_) {
		gl_.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl_.glLoadIdentity();
		if (renderer != null) {
			renderer.onDrawFrame(gl_);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (renderer == null) return false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			renderer.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			renderer.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			renderer.onTouchUp(x, y);
			break;
		}
		return true;
	}
}
