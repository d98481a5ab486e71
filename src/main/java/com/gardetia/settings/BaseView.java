/*
 * Base screen for the settings surface, with draw, touch and teardown hooks that do nothing unless
 * a subclass overrides them.
 */
package com.gardetia.settings;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class BaseView {

	public void draw(Canvas c){
		
	}
	
	/**
	 * Returning false reports the touch as not consumed.
	 */
	public boolean onTouch(MotionEvent event){
		return false;
	}
	
	public void destroy(){
		
	}
	
}
