/*
 * Settings menu screen with four buttons (effect, wallpaper, about, exit) drawn over a scaled
 * background. startAnimation puts the left column (effect, about) off the left edge and the right
 * column (wallpaper, exit) off the right edge, then starts MenuViewThread, which moves them inward
 * until slideState becomes 0. Touches register only while slideState is 0. Releasing over a button
 * stores its message code in pendingMessage and sets slideState to -1, so the thread slides the
 * buttons out and then sends that code to the activity's handler. Positions and flags are written
 * by the touch thread and MenuViewThread and read by draw on the render thread.
 */
package com.gardetia.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.gardetia.Common.BitmapUtil;
import com.gardetia.R;

public class MenuView extends BaseView{

	private String tag = "MenuView";
	
	/**
	 * Package-visible so MenuViewThread can move the buttons each step.
	 */
	float effectX;
	private float effectY;
	float wallpaperX;
	private float wallpaperY;
	float aboutX;
	private float aboutY;
	float exitX;
	private float exitY;
	
	Bitmap background;
	Bitmap effectBitmap;
	Bitmap wallpaperBitmap;
	Bitmap aboutBitmap;
	Bitmap exitBitmap;
	
	Bitmap effectPressBitmap;
	Bitmap wallpaperPressBitmap;
	Bitmap aboutPressBitmap;
	Bitmap exitPressBitmap;
	
	boolean effectPressed = false;
	boolean wallpaperPressed = false;
	boolean aboutPressed = false;
	boolean exitPressed = false;
	
	boolean running = true;
	int slideState = 1;//0: idle, 1: sliding in, -1: sliding out
	float slideSpeed = 20;//base step per frame, multiplied by BitmapUtil.scaleX
	
	SettingActivity activity;
	/**
	 * Code that MenuViewThread sends once the slide-out finishes: 2 effect, 3 wallpaper, 4 about,
	 * 5 exit, matching SettingHandler's cases.
	 */
	int pendingMessage = 0;

	/**
	 * X at which the slide-in stops, set by startAnimation so that a button of the effect button's
	 * width is centred.
	 */
	float slideTargetX = 0;
	/**
	 * Top of the first button row in design units, multiplied by BitmapUtil.scaleY when laid out.
	 */
	float designTop = 320;
	/**
	 * Vertical step between rows before scaling; with scaleY 1.5 the rows start at 480, 750, 1020
	 * and 1290.
	 */
	float designRowHeight = 180;
	
	public MenuView(SettingActivity activity) {
		this.activity = activity;
		
		// Bitmaps must exist before startAnimation reads the effect button's width.
		loadBitmaps();
	}
	
	public void startAnimation(){
		float leftWidth = effectBitmap.getWidth();
		float itemHeight = designRowHeight * BitmapUtil.scaleY;
		
		slideState = 1;
		float effectTop = designTop * BitmapUtil.scaleY;
		// All four buttons share this target, for example (1080 - 400) / 2 = 340 for a view 1080
		// wide and a button 400 wide.
		slideTargetX = (BitmapUtil.viewWidth - leftWidth) / 2;
		// Starts just off the left edge: a 400-wide button starts at x = -400.
		effectX = -leftWidth;
		effectY = effectTop;
		
		wallpaperX = BitmapUtil.viewWidth;
		wallpaperY = effectY + itemHeight;
		
		// About is tied to effect and exit to wallpaper, and the thread keeps them tied on every
		// step.
		aboutX = effectX;
		aboutY = wallpaperY + itemHeight;
		
		exitX = wallpaperX;
		exitY = aboutY + itemHeight;
		
		// Must be true before the thread starts, or its loop exits at once.
		running = true;
		new MenuViewThread(this).start();
	}
	
	@Override
	public void draw(Canvas c) {
		super.draw(c);
		// Clears the previous frame before the background is drawn.
		c.drawColor(Color.BLACK);
		
		c.drawBitmap(background, 0, 0, null);
		if(!effectPressed){
			c.drawBitmap(effectBitmap, effectX, effectY, null);
		}
		else {
			c.drawBitmap(effectPressBitmap, effectX, effectY, null);
		}
		if(!wallpaperPressed){
			c.drawBitmap(wallpaperBitmap, wallpaperX, wallpaperY, null);
		}
		else {
			c.drawBitmap(wallpaperPressBitmap, wallpaperX, wallpaperY, null);
		}
		if(!aboutPressed){
			c.drawBitmap(aboutBitmap, aboutX, aboutY, null);
		}
		else {
			c.drawBitmap(aboutPressBitmap, aboutX, aboutY, null);
		}
		if(!exitPressed){
			c.drawBitmap(exitBitmap, exitX, exitY, null);
		}
		else {
			c.drawBitmap(exitPressBitmap, exitX, exitY, null);
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Only down and up are handled; moves and other actions change nothing but are still
		// reported as consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Bounds are strict, so a touch on a button's edge pixel misses it. The buttons are
			// tested in order and only the first hit is marked pressed.
			if(slideState == 0 && x > effectX && x < (effectX + effectBitmap.getWidth()) && y > effectY && y < (effectY + effectBitmap.getHeight())){
				effectPressed = true;
			}
			else if(slideState == 0 && x > wallpaperX && x < (wallpaperX + wallpaperBitmap.getWidth()) && y > wallpaperY && y < (wallpaperY + wallpaperBitmap.getHeight())){
				wallpaperPressed = true;
			}
			else if(slideState == 0 && x > aboutX && x < (aboutX + aboutBitmap.getWidth()) && y > aboutY && y < (aboutY + aboutBitmap.getHeight())){
				aboutPressed = true;
			}
			else if(slideState == 0 && x > exitX && x < (exitX + exitBitmap.getWidth()) && y > exitY && y < (exitY + exitBitmap.getHeight())){
				exitPressed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			// Every release clears all pressed images, even one outside any button, so a press
			// dragged off a button does not stay shown.
			effectPressed = false;
			wallpaperPressed = false;
			aboutPressed = false;
			exitPressed = false;
			

			// Only the release position matters: pressing one button and releasing over another
			// triggers the second.
			if(slideState == 0 && x > effectX && x < (effectX + effectBitmap.getWidth()) && y > effectY && y < (effectY + effectBitmap.getHeight())){
				pendingMessage = 2;
				// Starting the slide-out takes slideState away from 0, so later touches are
				// ignored until the view is rebuilt.
				slideState = -1;
			}
			else if(slideState == 0 && x > wallpaperX && x < (wallpaperX + wallpaperBitmap.getWidth()) && y > wallpaperY && y < (wallpaperY + wallpaperBitmap.getHeight())){
				pendingMessage = 3;
				slideState = -1;
			}
			else if(slideState == 0 && x > aboutX && x < (aboutX + aboutBitmap.getWidth()) && y > aboutY && y < (aboutY + aboutBitmap.getHeight())){
				pendingMessage = 4;
				slideState = -1;
			}
			else if(slideState == 0 && x > exitX && x < (exitX + exitBitmap.getWidth()) && y > exitY && y < (exitY + exitBitmap.getHeight())){
				pendingMessage = 5;
				slideState = -1;
			}
			
			break;
		default:
			break;
		}

		// Always consuming the event keeps the following events of the same gesture, including
		// ACTION_UP, coming to this view.
		return true;
	}
	
	/**
	 * Stops MenuViewThread and frees the bitmaps.
	 */
	@Override
	public void destroy() {
		// Ends MenuViewThread's loop at its next check. After the bitmaps are recycled below, draw
		// must not be called on this view again.
		running = false;
		Bitmap[] bitmaps = {background, effectBitmap, wallpaperBitmap, aboutBitmap, exitBitmap,
				effectPressBitmap, wallpaperPressBitmap, aboutPressBitmap, exitPressBitmap};
		for (Bitmap b : bitmaps) {
			b.recycle();
		}
	}
	
	public void loadBitmaps(){
		// Each image is decoded and then scaled by the global factors, so BitmapUtil.scaleX and
		// scaleY must be set before a MenuView is built.
		background = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dance_stage5),BitmapUtil.scaleX,BitmapUtil.scaleY);
		effectBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.effect),BitmapUtil.scaleX,BitmapUtil.scaleY);
		wallpaperBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaper),BitmapUtil.scaleX,BitmapUtil.scaleY);
		aboutBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.about),BitmapUtil.scaleX,BitmapUtil.scaleY);
		exitBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.exit),BitmapUtil.scaleX,BitmapUtil.scaleY);
		
		effectPressBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.effect_press),BitmapUtil.scaleX,BitmapUtil.scaleY);
		wallpaperPressBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaper_press),BitmapUtil.scaleX,BitmapUtil.scaleY);
		aboutPressBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.about_press),BitmapUtil.scaleX,BitmapUtil.scaleY);
		exitPressBitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.exit_press),BitmapUtil.scaleX,BitmapUtil.scaleY);
		
	}
}
