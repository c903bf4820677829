// Stand-in for the PLA library (PinterestLikeAdapterView): the adapter view base, a ScrollView here.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract int getLastVisiblePosition();

	public int getCount() {
		T adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		// No click sound is played, unlike PLA's performItemClick, which plays one before calling
		// the listener.
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
