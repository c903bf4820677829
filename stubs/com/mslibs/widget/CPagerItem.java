// Replacement, written from its callers, for the in-house mslibs library: one page of a pager, built from a layout.
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class CPagerItem {

	protected Activity mActivity;
	protected Context mContext;
	private View mView;

	public CPagerItem(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
	}

	public void setContentView(int layoutResID) {
		mView = LayoutInflater.from(mContext).inflate(layoutResID, null);
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	// The page's root, for the pager.
	public View getView() {
		return mView;
	}

	public abstract void linkUiVar();

	public abstract void bindListener();

	public abstract void ensureUi();

	public abstract void reload();
}
