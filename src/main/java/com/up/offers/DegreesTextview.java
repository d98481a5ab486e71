/*
 * A TextView that draws its text turned about its centre by an angle read from the XML rotate
 * attribute, 38 degrees when the attribute is absent.
 */
package com.up.offers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

class DegreesTextview extends TextView {

	private int rotateAngle;
	/**
	 * Built in code, rotateAngle stays 0, so the text is drawn unturned.
	 */
	public DegreesTextview(Context context) {
		super(context);
	}
	public DegreesTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAngle = attrs.getAttributeIntValue("http://www.ywlx.net/apk/res/easymobi", "rotate", 38);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(rotateAngle,this.getMeasuredWidth() / 2,this.getMeasuredHeight() /2);
		super.onDraw(canvas);
	}
}
