/*
 * Surface that hosts the current settings screen, a BaseView. start launches RenderThread, which
 * calls drawFrame repeatedly. drawFrame locks the canvas, clips it to BitmapUtil's view size and
 * asks currentView to draw. Touches are passed to currentView. The running flag is shared with
 * RenderThread and CleanupTask.
 */
package com.gardetia.settings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gardetia.Common.BitmapUtil;

public class SettingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Must be set before frames are drawn. onDraw uses it without a null check, and drawFrame's
	 * catch absorbs the resulting exception.
	 */
	public BaseView currentView;
	

	
	public SettingActivity activity;
	
	Paint paint;

	public SettingSurfaceView(SettingActivity activity) {
		super(activity);
		this.activity = activity;
		

		this.getHolder().addCallback(this);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		
	}
	
	public void start(){
		running = true;
		new RenderThread(this).start();
	}
	
	public boolean running = false;
	
	public void drawFrame(){
		SurfaceHolder holder = getHolder();
		// lockCanvas can return null when no surface is available. onDraw skips a null canvas and
		// the finally block posts only a non-null one.
		Canvas canvas = holder.lockCanvas();
		try {
			synchronized (holder){
				onDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Unlocking in finally posts the canvas even when drawing throws, so the surface is
			// not left locked.
			if(canvas != null){
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}
	
	public void onDraw(Canvas canvas){
		if(canvas != null){
			// Drawing outside viewWidth by viewHeight is cut off.
			Rect clipRect = new Rect(0,0,BitmapUtil.viewWidth, BitmapUtil.viewHeight);
			canvas.clipRect(clipRect);
			
			currentView.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no screen set the touch is reported as not consumed.
		if(currentView == null) return false;
		return currentView.onTouch(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws one frame as soon as the surface exists, even before start launches the render
		// loop.
		drawFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}


}
