// Stand-in for the PLA library (PinterestLikeAdapterView): columns of adapter views in a ScrollView.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		/**
		 * This stub never reports this state, since it has no fling of its own; PLA's list reports
		 * it when a fling starts.
		 */
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private float mDownY;
	private final ArrayList<LinearLayout> mColumns = new ArrayList<LinearLayout>();
	// Item views by position.
	private ArrayList<View> mItemViews = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	// Scrolling has stopped when no scroll change came for a short while after the last change or the lifted finger.
	private final Runnable mIdle = new Runnable() {
		@Override
		public void run() {
			mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(PLA_AbsListView.this, mScrollState);
			}
		}
	};

	public PLA_AbsListView(Context context, int columnCount) {
		super(context);
		init(context, columnCount);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int columnCount) {
		super(context, attrs);
		init(context, columnCount);
	}

	private void init(Context context, int columnCount) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columnCount; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			row.addView(column, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mColumns.add(column);
		}
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	// Re-reads the adapter; each item goes to the shorter column, old views are passed back for reuse.
	private void layoutItems() {
		// A view is created and kept for every item at once, unlike PLA, which creates views only
		// for visible items and recycles the rest.
		ArrayList<View> old = mItemViews;
		mItemViews = new ArrayList<View>();
		int[] heights = new int[mColumns.size()];
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = getCount();
		for (int i = 0; i < count; i++) {
			int c = 0;
			for (int k = 1; k < heights.length; k++) {
				if (heights[k] < heights[c] || (heights[k] == heights[c]
						&& mColumns.get(k).getChildCount() < mColumns.get(c).getChildCount())) {
					c = k;
				}
			}
			LinearLayout column = mColumns.get(c);
			View view = mAdapter.getView(i, i < old.size() ? old.get(i) : null, column);
			column.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			int width = column.getWidth();
			view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += view.getMeasuredHeight();
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mItemViews.add(view);
		}
	}

	// Top of an item in the scrolled content.
	private int itemTop(View view) {
		View column = (View) view.getParent();
		return column.getTop() + view.getTop();
	}

	public int getFirstVisiblePosition() {
		for (int i = 0; i < mItemViews.size(); i++) {
			View view = mItemViews.get(i);
			if (itemTop(view) + view.getHeight() > getScrollY()) {
				return i;
			}
		}
		// With no items this gives -1, where PLA's list gives its first position, 0.
		return -1;
	}

	@Override
	public int getLastVisiblePosition() {
		int last = -1;
		int bottom = getScrollY() + getHeight();
		for (int i = 0; i < mItemViews.size(); i++) {
			if (itemTop(mItemViews.get(i)) < bottom) {
				last = i;
			}
		}
		return last;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null) {
			return;
		}
		touchScroll();
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();
		// onScroll is called only on a scroll change; PLA's list also calls it after a layout and
		// when the listener is set.
		mOnScrollListener.onScroll(this, first, first < 0 ? 0 : last - first + 1, getCount());
		restLater();
	}

	// A drag past the touch slop is a touch scroll even where the content fits and does not move;
	// lifting the finger then comes to rest, as in a list.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnScrollListener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					touchScroll();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					restLater();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void restLater() {
		removeCallbacks(mIdle);
		postDelayed(mIdle, 100);
	}

	private void touchScroll() {
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			mOnScrollListener.onScrollStateChanged(this, mScrollState);
		}
	}
}
