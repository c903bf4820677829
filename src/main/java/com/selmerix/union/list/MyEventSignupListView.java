/*
 * Shows a paged list of the activities the current user has signed up for, using
 * Api.myApplyActivity with page and mPerpage. callback parses a JSON array of MyActivity with
 * Gson, replacing mDataList on init or refresh and appending on get-more. Unlike the other lists,
 * it never adds a "more" string, so every element is a MyActivity. A get-more that fails or does
 * not parse lowers page so that page is asked for again.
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
import com.selmerix.union.api.Api;
import com.selmerix.union.type.MyActivity;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我报名的活动 ListView
 * 
 */
public class MyEventSignupListView extends MSListView {
	private final String TAG = "MyEventSignupListView";
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	private MainApplication mainApp;
	private int page = 1;
	private String id;

	// 构造
	public MyEventSignupListView(PullToRefreshListView lv, Activity activity) {
		super(lv, activity);
		// The activity must be an FLActivity, or this cast throws ClassCastException.
		mainApp = ((FLActivity) activity).mApp;

		// 启动初始化
		initListViewStart();
	}

	public void refresh() {
		refreshListViewStart();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();

		// 列表项点击
		itemOnClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
			}
		};

		// 更多点击
		moreOnClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				getmoreListViewStart();
			}
		};

	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem;
		// 匹配数据来源并添加到界面相应的视图中
		final MyActivity data = (MyActivity) obj;
		LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_event_signup, itemOnClickListener);
		LVItem.add(new MSListViewParam(R.id.textEventName, data.title, true));
		// create_time is shown as received, with no time formatting.
		LVItem.add(new MSListViewParam(R.id.textSignupDate, "报名时间：" + data.create_time, true));
		// The status and type labels come from MyActivity's own getters.
		LVItem.add(new MSListViewParam(R.id.textSignupState, data.getStatus(), true));
		LVItem.add(new MSListViewParam(R.id.textSignupInfo, data.getType(), true));

		return LVItem;
	}

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		// 显示正在处理进度条
		showProgress();

		switch (actionType) {
		case 1: // 初始化
			page = 1;
			break;
		case 2: // 刷新
			page = 1;
			break;
		case 3: // 更多
			page++;
			break;
		default:
			break;
		}

		// The request takes only paging arguments and no item id.
		new Api(callback, mainApp).myApplyActivity(page, mPerpage);
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(result);

			// 解析返回数据
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<MyActivity>>() {
			}.getType();
			ArrayList<MyActivity> data = null;

			try {
				data = gson.fromJson(result, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			switch (actionType) {
			case 1:
				// 清空全部列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据
				if (data != null) {
					// No "more" marker is added, so this list has no get-more row.
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
				}

				// 初始化完成刷新
				initListViewFinish();
				break;

			case 2:
				// 清空列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据

				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
				}

				// 刷新列表完成
				refreshListViewFinish();
				break;

			case 3:
				if (data != null) {
					// 添加请求回来的数据
					for (int i = 0; i < data.size(); i++) {
						// Inserting at index size() appends, so new items follow the earlier pages
						// in order.
						mDataList.add(mDataList.size(), data.get(i));
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}

				// 更多完成刷新
				getmoreListViewFinish();
				break;

			default:
				break;
			}
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String error) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				// This undoes the increment from asyncData, so the next get-more asks for the same
				// page again.
				page--;
			}
			// 结束操作
			actionType = 0;
			dismissProgress();

			Log.e("error", error);

			// 提示用户
			NotificationsUtil.ToastMessage(mContext, error);
		}
	};

}
