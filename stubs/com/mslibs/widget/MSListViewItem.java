// Replacement, written from its callers, for the in-house mslibs library: one list row (layout, row listener, params).
package com.mslibs.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MSListViewItem {

	private int mPosition;
	private Activity mActivity;
	private int mLayoutId;
	private View.OnClickListener mListener;
	private ArrayList<MSListViewParam> mParams = new ArrayList<MSListViewParam>();

	public MSListViewItem(int position, Activity activity, int layoutId, View.OnClickListener listener) {
		mPosition = position;
		mActivity = activity;
		mLayoutId = layoutId;
		mListener = listener;
	}

	// null is skipped.
	public void add(MSListViewParam param) {
		if (param != null) {
			mParams.add(param);
		}
	}

	// Inflates the row; its root carries the position as tag. Params apply in order.
	View getView(ViewGroup parent) {
		View row = mActivity.getLayoutInflater().inflate(mLayoutId, parent, false);
		row.setTag(mPosition);
		if (mListener != null) {
			row.setOnClickListener(mListener);
		}
		for (MSListViewParam param : mParams) {
			param.apply(row.findViewById(param.mViewId));
		}
		return row;
	}
}
