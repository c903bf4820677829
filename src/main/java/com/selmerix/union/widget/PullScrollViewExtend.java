/*
 * Subclasses the library's pull-to-refresh scroll view with only the constructor used by layout
 * inflation, passing both arguments straight through.
 */
package com.selmerix.union.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullScrollViewExtend extends PullToRefreshScrollView {
	
	private float xDistance, yDistance, lastX, lastY;

	public PullScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
