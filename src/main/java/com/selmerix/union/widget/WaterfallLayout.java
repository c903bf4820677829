/*
 * Shows photos in a multi-column list that loads pages of 10 from the server as the user scrolls.
 * update binds the host activity, picks the photo source and installs the scroll and click
 * listeners, then refresh clears the list and fetches page 1. Each response is parsed with Gson
 * and appended to a private adapter that keeps its own list. A short or unreadable page stops
 * further loading. Tapping a photo opens PictureViewActivity with its id and name.
 */
package com.selmerix.union.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.PictureViewActivity;
import com.selmerix.union.type.PhotoResponse;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class WaterfallLayout extends LinearLayout {

	private String TAG = "WaterfallLayout";

	ScrollView scrollView;
	LinearLayout columnView01, columnView02, columnView03; // columns
	int columnWidth;
	Integer columnHeight01 = 0, columnHeight02 = 0, columnHeight03 = 0;
	ArrayList<LinearLayout> columnViewList = new ArrayList<LinearLayout>();
	ArrayList<Integer> columnHeightList = new ArrayList<Integer>();
	ArrayList<PhotoResponse> mDataList = new ArrayList<PhotoResponse>();
	ArrayList<View> itemViewList = new ArrayList<View>();
	int currentImg = 0;
	/**
	 * The last page requested, so 0 means none yet; getData raises it before each request.
	 */
	int page = 0;

	DisplayMetrics dm;

	Context mContext;
	private MainApplication mainApp;
	FLActivity mActivity;

	private MultiColumnListView mAdapterView = null;
	private int eventid = 0;
	private int userid = 0;
	/**
	 * Set once a page comes back with fewer than 10 items or unreadable; refresh clears it.
	 */
	boolean isLastPage = false;
	LayoutInflater mInflater;

	public WaterfallLayout(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both constructors inflate the same layout into this view and look up the list it
		// contains.
		mInflater.inflate(R.layout.sample_act, this);
		mAdapterView = (MultiColumnListView) findViewById(R.id.list);
	}

	public WaterfallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.sample_act, this);
		mAdapterView = (MultiColumnListView) findViewById(R.id.list);
	}

	/*
	 * eventid不为0时显示对应活动的图片，userid不为0时显示用户的图片，
	 * 否则显示最新的图片，每页10个
	 */
	public void update(Activity activity, int eventid) {
		update(activity, eventid, 0);
	}

	/**
	 * Must run before any loading, since getData and the callbacks use the activity stored here. A
	 * nonzero eventid takes priority over userid; with both 0 the newest photos are loaded.
	 */
	public void update(Activity activity, int eventid, int userid) {

		Log.e(TAG, "update");

		mActivity = (FLActivity) activity;
		mContext = mActivity.getBaseContext();
		mainApp = (MainApplication) mActivity.getApplication();

		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		this.eventid = eventid;
		this.userid = userid;

		mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				switch (scrollState) {
				case PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Only a stop at the very last item asks for the next page; getData itself
					// refuses once the last page is reached.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						getData();
					}
					break;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Each row is tagged with its item, so the tag is read rather than looking up the
				// position.
				PhotoResponse photo = (PhotoResponse) view.getTag();

				if (photo != null) {
					Intent intent = new Intent();
					intent.putExtra("id", photo.id);
					intent.putExtra("name", photo.name);

					intent.setClass(mActivity, PictureViewActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});

		refresh(); // starts again from the first page
	}

	public void refresh() {
		// Resetting both fields lets getData start again at page 1 even after the end was reached.
		page = 0;
		isLastPage = false;
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}

		getData();
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(response);

			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<PhotoResponse>>() {
			}.getType();
			ArrayList<PhotoResponse> items = null;
			try {
				// Gson returns null for an empty body and throws for a malformed one; either way
				// items stays null.
				items = gson.fromJson(response, myClass);
				if (items != null) {
					initAdapter(items);
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Example: a page of 7 items, or a null result, marks the end, and later scrolls to
			// the bottom return at once.
			if (items == null || items.size() < 10) {
				isLastPage = true;
			}
			mActivity.dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			// The failed page is asked again at the next scroll to the end.
			page--;
			// Example: page went from 2 to 3, the failure sets it back to 2, so the next getData
			// asks for 3 again.
			Log.e("error", message);
			mActivity.dismissProgress();
			NotificationsUtil.ToastMessage(mContext, message);
		}
	};

	public void getData() {
		if (isLastPage) {
			Log.e(TAG, "reach last page");
			return;
		}

		page++;
		// Every request shows the progress indicator; both callbacks dismiss it.
		mActivity.showProgress();
		if (eventid != 0) {
			new Api(callback, mainApp).getPicturesByEvent(eventid, page, 10);
		} else if (userid != 0) {
			new Api(callback, mainApp).getPicturesByUser(page, 10);
		} else {
			new Api(callback, mainApp).getPictures(page, 10);
		}

	}

	private MySimpleAdapter mAdapter = null;

	/**
	 * Creates and attaches the adapter on the first non-null page, then appends each later page
	 * after the rows already shown.
	 */
	private void initAdapter(ArrayList<PhotoResponse> items) {

		if (mAdapter == null) {
			mAdapter = new MySimpleAdapter(mContext, R.layout.sample_item);
			mAdapterView.setAdapter(mAdapter);
		}
		mAdapter.addAll(items);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Overrides every storage method so mList, not ArrayAdapter's own storage, backs the rows; the
	 * super constructor gets no list.
	 */
	private class MySimpleAdapter extends ArrayAdapter<PhotoResponse> {

		int res = 0;
		private Context mContext;
		private ArrayList<PhotoResponse> mList;

		public MySimpleAdapter(Context context, int layoutRes, ArrayList<PhotoResponse> dataList) {
			super(context, layoutRes);
			mContext = context;
			mList = dataList;
			res = layoutRes;
		}

		public MySimpleAdapter(Context context, int layoutRes) {
			this(context, layoutRes, new ArrayList<PhotoResponse>());
		}

		@Override
		public void add(PhotoResponse object) {
			mList.add(object);
		}

		@Override
		public void addAll(Collection<? extends PhotoResponse> collection) {
			mList.addAll(collection);
		}

		@Override
		public void clear() {
			mList.clear();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PhotoResponse getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(res, null);
			}

			if (convertView != null) {

				PhotoResponse item = getItem(position);
				// The tag carries the item for the click listener set in update.
				convertView.setTag(item);

				TextView desc = (TextView) convertView.findViewById(R.id.desc);
				ImageView img = (ImageView) convertView.findViewById(R.id.thumbnail);

				// Rows without content hide the caption, so a reused row also drops a caption left
				// from an earlier item.
				if (TextUtils.isEmpty(item.content)) {
					desc.setVisibility(View.GONE);
				} else {
					desc.setVisibility(View.VISIBLE);
					desc.setText(item.content);
				}

				// Picasso loads the photo into the thumbnail asynchronously.
				Picasso.with(mContext).load(item.photo).into(img);
			}

			return convertView;
		}
	}
}
