/*
 * A drawable that draws nothing until its public drawable field is set, and then hands every draw
 * to that drawable.
 */
package com.selmerix.union.widget;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder for an image in HTML text; draws the loaded drawable once MyImageGetter sets it.
 */
public class URLDrawable extends BitmapDrawable {

	public Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
