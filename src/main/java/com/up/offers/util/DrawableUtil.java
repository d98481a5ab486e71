package com.up.offers.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** State lists and the plain shapes the offer wall draws in code. */
public class DrawableUtil {

	/** {normal, selected/disabled, pressed}: a disabled tab shows as the selected one. */
	public static Drawable createSelector(Drawable[] images) {
		StateListDrawable selector = new StateListDrawable();
		// The first matching state wins, so pressed outranks focused and selected. The empty state
		// must stay last as the fallback.
		selector.addState(new int[] { android.R.attr.state_pressed }, images[2]);
		selector.addState(new int[] { android.R.attr.state_focused }, images[1]);
		selector.addState(new int[] { android.R.attr.state_selected }, images[1]);
		selector.addState(new int[] { -android.R.attr.state_enabled }, images[1]);
		selector.addState(new int[] {}, images[0]);
		return selector;
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		// Colors pair with states by index: pressed, focused, disabled, then the default normal.
		int[][] states = new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_focused },
				{ -android.R.attr.state_enabled }, {} };
		return new ColorStateList(states, new int[] { pressed, focused, unable, normal });
	}

	private static GradientDrawable roundRect(int color, int stroke) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The radius of 6 and the stroke of 1 are in pixels, not dp.
		shape.setCornerRadius(6);
		shape.setStroke(1, stroke);
		return shape;
	}

	public static Drawable buttonNormal() {
		return roundRect(0xFFFA6D09, 0xFFC05004);
	}

	public static Drawable buttonPressed() {
		return roundRect(0xFFC05004, 0xFF803502);
	}

	/** The back button: dark rounded rectangle, lighter while pressed. */
	public static Drawable createBackDrawable() {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, roundRect(0xFF5A5A5A, 0xFF202020));
		// Added after pressed so it matches only when not pressed.
		selector.addState(new int[] {}, roundRect(0xFF333333, 0xFF202020));
		return selector;
	}
}
