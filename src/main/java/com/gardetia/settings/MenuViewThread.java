/*
 * Animation loop for MenuView. Every 15 ms it moves the two button columns toward or away from the
 * centre by slideSpeed * scaleX. When the slide-in arrives it snaps the buttons to the target.
 * When the slide-out ends it stops the loop and posts pendingMessage to the activity's handler.
 */
package com.gardetia.settings;

import com.gardetia.Common.BitmapUtil;

class MenuViewThread extends Thread{
	final MenuView menuView;
	
	MenuViewThread(MenuView menuView){
		this.menuView = menuView;
		setName("menuview thread");
	}
	
	public void run(){
		while(menuView.running){
			if(menuView.slideState == 1){
				// With slideSpeed 20 and scaleX 1.5 each step moves 30 px, so a slide from -400 to
				// 340 takes about 25 steps, roughly 0.4 s.
				menuView.effectX += menuView.slideSpeed * BitmapUtil.scaleX;
				menuView.wallpaperX -= menuView.slideSpeed * BitmapUtil.scaleX;
				menuView.aboutX = menuView.effectX;
				menuView.exitX = menuView.wallpaperX;
				
				// Only the effect button is tested. The wallpaper column, starting at viewWidth
				// and moving at the same speed, is snapped to the same target.
				if(menuView.effectX >= menuView.slideTargetX){
					menuView.effectX = menuView.slideTargetX;
					menuView.wallpaperX = menuView.slideTargetX;
					menuView.aboutX = menuView.effectX;
					menuView.exitX = menuView.wallpaperX;
					
					menuView.slideState = 0;
				}
			}
			else if(menuView.slideState == -1){
				menuView.effectX -= menuView.slideSpeed * BitmapUtil.scaleX;
				menuView.wallpaperX += menuView.slideSpeed * BitmapUtil.scaleX;
				menuView.aboutX = menuView.effectX;
				menuView.exitX = menuView.wallpaperX;
				
				// The slide-out ends once the effect button is fully past the left edge. All
				// buttons are parked at their start positions.
				if(menuView.effectX <= -menuView.effectBitmap.getWidth()){
					menuView.effectX = -menuView.effectBitmap.getWidth();
					menuView.wallpaperX = BitmapUtil.viewWidth;
					menuView.aboutX = menuView.effectX;
					menuView.exitX = menuView.wallpaperX;
					
					menuView.slideState = 0;
					
					// Stops this loop after the current sleep. The handler then runs the screen
					// change on its own thread.
					menuView.running = false;
					
					menuView.activity.handler.sendEmptyMessage(menuView.pendingMessage);
				}
			}
			
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
