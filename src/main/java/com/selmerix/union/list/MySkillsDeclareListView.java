/*
 * Lists Skills declarations page by page, mPerpage (10) at a time, through Api.mySkill. asyncData
 * sets page from actionType before each request: 1 and 2 reset it to 1, and 3 advances it.
 * callback then replaces mDataList or appends to it. When a get-more fails or returns JSON that
 * does not parse, callback lowers page again, so the counter matches what is loaded. Each row
 * shows the skill name, applicant name and a status label, and tapping a row opens
 * SkillsViewActivity with the record's fields.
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

public class MySkillsDeclareListView extends MSListView {
	private final String TAG = "SkillsListView";

	private MainApplication mainApp;
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private int page = 1;
	private String id;

	/**
	 * The activity must be an FLActivity, or the cast throws ClassCastException. mainApp is
	 * assigned before initListViewStart because asyncData passes it to every Api call.
	 */
	public MySkillsDeclareListView(PullToRefreshListView lv, Activity activity) {
		super(lv, activity);

		// 获取app到成员变量
		this.mainApp = ((FLActivity) activity).mApp;
		// 开始初始化列表
		this.initListViewStart();
	}

	public void refresh() {
		this.refreshListViewStart();
	}

	/**
	 * mPerpage is set here and is later sent with page to Api.mySkill as the page size.
	 */
	@Override
	public void ensureUi() {
		// 这里可以单独设置每页要取多少条数据
		this.mPerpage = 10;

		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 读取数据
				int pos = (Integer) v.getTag();
				// The view tag is read as the row's Integer index into mDataList. The extras
				// "title" and "content" carry the record's message and intro.
				Skills skill = (Skills)mDataList.get(pos);
				Intent intent = new Intent();
				intent.putExtra("id", skill.id);
				intent.putExtra("name", skill.name);
				intent.putExtra("title", skill.message);
				intent.putExtra("content", skill.intro);
				intent.putExtra("status", skill.status);
				intent.putExtra("witness", skill.witness);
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
		Skills skill = (Skills)obj;

		// 实例化
		MSListViewItem LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_skills, itemOnClickListener);

		// 设置TextView
		LVItem.add(new MSListViewParam(R.id.textSkillsName, skill.skill_name, true));
		
		LVItem.add(new MSListViewParam(R.id.textApplyName, skill.name, true));
		
		MSListViewParam itemStatus = null;
		// Calling "0".equals(status) instead of status.equals keeps a null status from throwing. A
		// null status, or any value other than "0", "1" or "2", leaves itemStatus null, and that
		// null is what gets added. The three labels read not yet assessed, not certified and
		// certified.
		if("0".equals(skill.status))
		{
			itemStatus = new MSListViewParam(R.id.textJudge, "未评定", true);
		}
		else if("1".equals(skill.status))
		{
			itemStatus = new MSListViewParam(R.id.textJudge, "未认证", true);
		}
		else if("2".equals(skill.status))
		{
			itemStatus = new MSListViewParam(R.id.textJudge, "已认证", true);
		}
		LVItem.add(itemStatus);

		// 返回
		return LVItem;
	}

	/**
	 * actionType 1 or 2 replaces the list, and 3 appends. A JSON parse failure leaves items
	 * null, which yields an empty list or no change.
	 */
	CallBack callback = new CallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String obj) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(obj);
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
						// Inserting at mDataList.size() appends, so the new page follows the rows
						// already shown.
						mDataList.add(mDataList.size(), items.get(i));
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}
				getmoreListViewFinish();
				break;
			}

			// Every success path ends by setting actionType to 0, a value that matches no case in
			// either switch. onFailure does the same.
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String errMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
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
			// Worked case: with pages 1 and 2 shown, page is 2, so get-more requests page 3. If
			// that request fails or its reply does not parse, callback lowers page back to 2, and
			// the next get-more asks for page 3 again.
			page++;
			break;
		}

		// 请注意这里的数调用方法
		new Api(callback, mainApp).mySkill(page, mPerpage);
	}
}
