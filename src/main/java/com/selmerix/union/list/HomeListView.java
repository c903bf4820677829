/*
 * Builds the home list: a banner row followed by TestType entries parsed from a JSON reply. On
 * init and refresh the callback puts the "bannar" marker at the head of mDataList and then the
 * parsed items; on get-more it appends items at the end. matchListItem maps the marker to the
 * banner layout and each TestType to a home row. asyncData shows progress and sets page from
 * actionType.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.type.TestType;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeListView extends MSListView{


	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private final String TAG = "HomeListView";
	private int page =1;
	private MainApplication mainApp;

	public HomeListView(PullToRefreshListView pullLv,   Activity ac) {
		super(pullLv, ac);
		this.mainApp =   ((FLActivity) ac).mApp;
		initListViewStart();
	}


	public void refresh() {
		refreshListViewStart();
	}



	/**
	 * 初始化Ui
	 */
	@Override
	public void ensureUi() {

		super.mPerpage = 10;

		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		/**
		 * ListBottom GetMore Button Clicked Event
		 */
		moreOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getmoreListViewStart();
			}
		};

	}

	/**
	 * ListView -> Item Ui绑定 针对不同的数据(类型)绑定不同的Item(ui)
	 */

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;

		/**
		 * TestType is defined in type package.
		 */
		if (obj.equals("bannar")) {
			// The marker check runs first, so the banner string never reaches the TestType branch.
			LVItem = new MSListViewItem(index, mActivity, R.layout.widget_banner_layout, itemOnClickListener);
		} else if(obj instanceof TestType){
			// Every TestType row shows the same fixed text; no field of the item is bound.
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_home, itemOnClickListener);
			MSListViewParam params = new MSListViewParam(R.id.textContent, "xxxxx", true);
			LVItem.add(params);
		}
		// An entry that matches neither branch yields null.
		return LVItem;
	}


	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);

			
			
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<TestType>>() {
			}.getType();
			
			ArrayList<TestType> items = null;
			try {
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			switch (actionType) {
				case 1 : // init

					mLVIsList.clear();
					mDataList.clear();
					
					// The banner is the first entry after init or refresh, even when the reply is
					// empty or does not parse.
					mDataList.add("bannar");  //add home bannar
					
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							mDataList.add(items.get(i));
						}
					}
					initListViewFinish();
					break;
				case 2 : // refresh

					mLVIsList.clear();
					mDataList.clear();
					
					mDataList.add("bannar");  //add home bannar
					
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							mDataList.add(items.get(i));
						}
					}
					refreshListViewFinish();
					break;
				case 3 : // get more
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							// This list has no "more" marker, so adding at index size() is a plain
							// append to the end.
							mDataList.add(mDataList.size(), items.get(i));
						}
					}
					getmoreListViewFinish();
					break;
				default :
					break;
			}

			actionType = 0;
			dismissProgress();

		}

		@Override
		public void onFailure(String error) {
			// Here page is not stepped back after a failure.
			actionType = 0;
			dismissProgress();
			Log.e("error", error);
			NotificationsUtil.ToastMessage(mContext, error);
		}
	};
	

	
	/**
	 * 同步数据
	 */
	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();
		// Init and refresh reset page to 1, and get-more advances it by one.
		switch (actionType) {
			case 1 :
				page =1;
				break;
			case 2 :
				page =1;
				break;
			case 3 :
				page++;
				break;
			default :
		}
	}
	
}
