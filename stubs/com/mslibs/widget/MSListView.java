// Replacement, written from its callers, for the in-house mslibs library: the list engine (load, refresh, get-more, row binding).
package com.mslibs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class MSListView {

	protected PullToRefreshListView mListViewPTR;
	protected Activity mActivity;
	protected Context mContext;
	protected ArrayList<Object> mDataList = new ArrayList<Object>();
	protected ArrayList<MSListViewItem> mLVIsList = new ArrayList<MSListViewItem>();
	// 0 idle, 1 init, 2 refresh, 3 get-more; subclasses set it back to 0 when an answer is in.
	protected int actionType = 0;
	protected int mPerpage = 10;

	private BaseAdapter mAdapter;

	public MSListView(PullToRefreshListView lv, Activity activity) {
		mListViewPTR = lv;
		mActivity = activity;
		mContext = activity;
	}

	public abstract MSListViewItem matchListItem(Object obj, int position);

	public abstract void asyncData();

	// Hook after a row is bound.
	public void inGetView(View convertView, int position) {
	}

	public void ensureUi() {
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mLVIsList.size();
			}

			public Object getItem(int position) {
				return mLVIsList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				MSListViewItem item = mLVIsList.get(position);
				if (item == null) {
					View empty = new View(mContext);
					empty.setVisibility(View.GONE);
					return empty;
				}
				View row = item.getView(parent);
				inGetView(row, position);
				return row;
			}
		};
		mListViewPTR.setAdapter(mAdapter);
		mListViewPTR.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListViewStart();
			}
		});
	}

	// Sets up the list once, then loads the first page at once.
	public void initListViewStart() {
		actionType = 1;
		ensureUi();
		asyncData();
	}

	public void refreshListViewStart() {
		if (actionType != 0) {
			return;
		}
		actionType = 2;
		asyncData();
	}

	public void getmoreListViewStart() {
		if (actionType != 0) {
			return;
		}
		actionType = 3;
		asyncData();
	}

	public void initListViewFinish() {
		rebuild();
	}

	public void refreshListViewFinish() {
		rebuild();
		mListViewPTR.onRefreshComplete();
	}

	public void getmoreListViewFinish() {
		rebuild();
	}

	// Rows are rebuilt from mDataList, one per entry, so positions match mDataList.
	private void rebuild() {
		mLVIsList.clear();
		for (int i = 0; i < mDataList.size(); i++) {
			mLVIsList.add(matchListItem(mDataList.get(i), i));
		}
		mAdapter.notifyDataSetChanged();
	}

	public void showProgress() {
		((CActivity) mActivity).showProgress();
	}

	// Also ends a pull that was ignored or failed.
	public void dismissProgress() {
		((CActivity) mActivity).dismissProgress();
		mListViewPTR.onRefreshComplete();
	}
}
