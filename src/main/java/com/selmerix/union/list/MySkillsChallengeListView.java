/*
 * Shows a pull-to-refresh list of Skills records for the one id passed in the launching Intent's
 * "id" extra. asyncData fetches the records through Api.getSkillsInfo. callback parses the JSON
 * reply into Skills objects, replaces or extends mDataList according to actionType, and then
 * resets actionType to 0. matchListItem binds each record's name, company and message to a row,
 * and tapping a row opens SkillsViewActivity with that record's fields as extras.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.SkillsViewActivity;
import com.selmerix.union.type.Skills;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MySkillsChallengeListView extends MSListView {
	private final String TAG = "MySkillsChallengeListView";
	
	private MainApplication mainApp;
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private int page = 1;
	private String id;

	/**
	 * The activity must be an FLActivity, or the cast to it throws ClassCastException. mainApp is
	 * assigned before initListViewStart because asyncData hands it to each Api call.
	 */
	public MySkillsChallengeListView(PullToRefreshListView lv, Activity activity) {
		super(lv, activity);

		// 获取app到成员变量
		this.mainApp = ((FLActivity) activity).mApp;
		// 开始初始化列表
		this.initListViewStart();
	}

	public void refresh() {
		this.refreshListViewStart();
	}

	@Override
	public void ensureUi() {
		// 这里可以单独设置每页要取多少条数据
		this.mPerpage = 10;

		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 读取数据
				int pos = (Integer) v.getTag();
				// The view tag is read as the row's Integer index into mDataList. The extra
				// "title" carries the record's message and "content" carries its intro.
				Skills item = (Skills)mDataList.get(pos);
				Intent intent = new Intent();
				intent.putExtra("id", item.id);
				intent.putExtra("name", item.name);
				intent.putExtra("title", item.message);
				intent.putExtra("content", item.intro);
				intent.putExtra("status", item.status);
				intent.putExtra("witness", item.witness);
				intent.setClass(mActivity, SkillsViewActivity.class);
				mActivity.startActivity(intent);
			}
		};

		// 点击加载更多的按钮
		moreOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 开始加载更多
				getmoreListViewStart();
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		// The cast holds because callback is the only code here that fills mDataList, and it adds
		// nothing but parsed Skills.
		Skills skillPerson = (Skills)obj;

		// 实例化
		MSListViewItem LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_technique_list, itemOnClickListener);

		// 设置TextView
		LVItem.add(new MSListViewParam(R.id.textNicename, skillPerson.name, true));
		
		// 公司
		LVItem.add(new MSListViewParam(R.id.textCompany, skillPerson.company, true));
		
		LVItem.add(new MSListViewParam(R.id.textContent, skillPerson.message, true));

		// 返回
		return LVItem;
	}

	/**
	 * actionType 1 is the first load, 2 a refresh and 3 load-more. If the JSON fails to parse,
	 * items stays null: a first load or refresh ends with an empty list, and load-more leaves
	 * the list as it was.
	 */
	CallBack callback = new CallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String obj) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(obj);
			// The TypeToken subclass keeps the generic ArrayList<Skills> type, which a plain class
			// literal would lose to erasure. With it, Gson builds Skills objects rather than
			// generic maps.
			Gson gson = new Gson();
			// 通过 TypeToken 将需要转化成的类转换成Type
			Type myClass = new TypeToken<ArrayList<Skills>>() {
			}.getType();
			// 将Type以参数的形式传入
			ArrayList<Skills> items = null;
			try {
				items = gson.fromJson(obj, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			int i = 0;
			switch (actionType) {
			case 1:
				// 初始化
				mLVIsList.clear();
				mDataList.clear();
				if (items != null) {
					for (i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
				}
				initListViewFinish();
				break;
			case 2:
				// 刷新
				mLVIsList.clear();
				mDataList.clear();
				if (items != null) {
					for (i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
				}
				refreshListViewFinish();
				break;
			case 3:
				// 加载更多
				if (items != null) {
					for (i = 0; i < items.size(); i++) {
						// Inserting at mDataList.size() appends, so a new page follows the rows
						// already shown, in the order the server sent them.
						mDataList.add(mDataList.size(), items.get(i));
					}
				}
				getmoreListViewFinish();
				break;
			}

			// 0 matches none of the cases in this switch or in asyncData's switch.
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String errMsg) {
			actionType = 0;
			dismissProgress();

			Log.e("error", errMsg);
			NotificationsUtil.ToastMessage(mContext, errMsg);
		}
	};

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		
		// start progress bar
		showProgress();

		switch (actionType)
		{
		case 1: // 第一次加载
			page = 1;
			break;
		case 2: // 刷新
			page = 1;
			break;
		case 3: // 加载更多
			page++;
			break;
		}

		// 请注意这里的数调用方法
		id = this.mActivity.getIntent().getStringExtra("id");
		// Integer.valueOf throws NumberFormatException when the "id" extra is absent or is not a
		// decimal integer. The request carries only this id; page and mPerpage are not passed.
		new Api(callback, mainApp).getSkillsInfo(Integer.valueOf(id));
	}
}
