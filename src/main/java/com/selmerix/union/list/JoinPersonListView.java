/*
 * Shows a paged pull-to-refresh list of the people signed up for the item whose id comes from the
 * hosting activity's "id" intent extra. asyncData sets page from actionType and calls
 * Api.getPersons; callback parses the JSON array of JoinPerson with Gson and fills mDataList.
 * After a full page a "more" string is appended, and matchListItem turns it into a get-more row
 * that runs getmoreListViewStart. A get-more that fails or does not parse lowers page so the same
 * page is asked for again.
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
import com.selmerix.union.type.JoinPerson;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JoinPersonListView extends MSListView {
	private final String TAG = "JoinPersonListView";
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	private MainApplication mainApp;
	private int page = 1;

	// 构造
	public JoinPersonListView(PullToRefreshListView lv, Activity activity) {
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
		// Ten rows per request. This is also the size that counts as a full page for the "more"
		// marker.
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
		// JoinPerson elements become person rows, and anything else, the "more" marker, becomes
		// the get-more row.
		if (obj instanceof JoinPerson) {
			// 匹配数据来源并添加到界面相应的视图中
			JoinPerson data = (JoinPerson) obj;
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_join_person, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.textNicename, data.name, true));

			MSListViewParam tempParam;
			// Only "1" shows 男. Any other value, including null, shows 女.
			if ("1".equals(data.sex)) {
				tempParam = new MSListViewParam(R.id.textSex, "男", true);
			} else {
				tempParam = new MSListViewParam(R.id.textSex, "女", true);
			}

			LVItem.add(tempParam);
			// Plain string concatenation, so a null company or message shows as "单位:null" or
			// "留言:null".
			LVItem.add(new MSListViewParam(R.id.textCompany, "单位:" + data.company, true));
			LVItem.add(new MSListViewParam(R.id.textMessage, "留言:" + data.message, true));

		} else {
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_getmore, moreOnClickListener);
			LVItem.add(new MSListViewParam(R.id.list_item_getmore_title, "查看更多报名…", true));
		}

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

		// The id is read on every request, so init, refresh and get-more all query the same item.
		// A missing or non-numeric extra makes Integer.valueOf throw NumberFormatException.
		String id = mActivity.getIntent().getStringExtra("id");

		new Api(callback, mainApp).getPersons(Integer.valueOf(id), page, mPerpage);

	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(result);

			// 解析返回数据
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<JoinPerson>>() {
			}.getType();
			ArrayList<JoinPerson> data = null;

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
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
					// Only a full page gets the marker. For example, 10 persons give 11 entries,
					// while 3 give 3.
					if (data.size() >= mPerpage) {
						mDataList.add("more");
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
					if (data.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				// 刷新列表完成
				refreshListViewFinish();
				break;

			case 3:
				if (data != null) {
					// 添加请求回来的数据
					for (int i = 0; i < data.size(); i++) {
						// Items are inserted just before the trailing "more" marker, so it stays
						// the last entry.
						mDataList.add(mDataList.size() - 1, data.get(i));
					}
					if (data.size() < mPerpage) {
						// A short page ends the list. For example, 4 new persons are inserted and
						// then the marker at the end is removed.
						mDataList.remove(mDataList.size() - 1);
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
