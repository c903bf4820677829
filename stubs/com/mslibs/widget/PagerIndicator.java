// Replacement, written from its callers, for the in-house mslibs library: a row of dots, the current page's highlighted.
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PagerIndicator extends LinearLayout {

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(Activity activity) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPagerCount(int count) {
		removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), lp);
		}
		setPagerIndex(0);
	}

	public void setPagerIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == index ? Color.BLUE : Color.LTGRAY);
		}
	}
}
