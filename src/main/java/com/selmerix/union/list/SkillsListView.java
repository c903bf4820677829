/*
 * Shows one skill's detail as a header row followed by pages of people linked to that skill.
 * asyncData sets the page from actionType, reads the "id" extra and requests the skill info.
 * skillsInfoCallback stores that info in skills and only then requests the person page with the
 * same id, so the header and the list come from the same load. personListCallback rebuilds
 * mDataList with the header first for actionType 1 and 2, or appends for 3, and a failure in
 * either step ends in its onFailure. The header's button opens SkillsChallengeActivity and closes
 * this screen.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.SkillsChallengeActivity;
import com.selmerix.union.type.SkillPerson;
import com.selmerix.union.type.Skills;
import com.selmerix.union.utils.spanUtils;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.MyImageGetter;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SkillsListView extends MSListView{

	private MainApplication mainApp;
	private final String TAG = "SkillsListView";
	private int page = 1;
	private View.OnClickListener itemOnClickListener,moreOnClickListener;
	
	/**
	 * Header data from the latest skill-info reply, read both by the header row and by its
	 * button's click handler.
	 */
	private Skills skills;
	/**
	 * Skill id from the launching intent, kept so the person request made after the skill-info
	 * reply uses the same value.
	 */
	private String id;
	public SkillsListView(PullToRefreshListView lv, Activity activity) {
		super(lv, activity);
		mainApp = ((FLActivity)activity).mApp;
		// 列表初始化开始
		initListViewStart();
	}

	public void refresh() {
		// 列表刷新开始
		refreshListViewStart();
		return;
	}

	/*
	 * 组件初始化
	 */
	@Override
	public void ensureUi() {
		// Page size sent with each person-list request.
		mPerpage = 10;
		super.ensureUi();
		// 点击列表条目
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
		// 拉到底部，获取更多
		moreOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getmoreListViewStart();
			}
		};
		return;
	}

	/**
	 * 
	 * @Title: matchListItem
	 * @Description: TODO(列表样式匹配) 
	 * @param @param obj 数据
	 * @param @param index id
	 * @param @return
	 * @return MSListViewItem
	 */
	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		if (obj instanceof Skills) {
			final Skills skill = (Skills) obj;
			LVItem = new MSListViewItem(index, mActivity,R.layout.list_item_technique_title, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.textName,skill.skill_name, true)); 	//标题
			// The intro text is turned into a Spanned with image spans, with images fetched
			// through a getter tied to this list view.
			MyImageGetter imageGetter = new MyImageGetter(mContext, mListViewPTR);
			Spanned s = spanUtils.getImageSpan(mActivity, imageGetter, skill.intro);
			LVItem.add(new MSListViewParam(R.id.textDesc,s, true)); 	//描述
			LVItem.add(new MSListViewParam(R.id.textUsername,"技能达人："+skill.name, true));  					//发起者
			LVItem.add(new MSListViewParam(R.id.textWitness,"见证人："+skill.witness, true)); 				//见证人
			
			MSListViewParam statusParam = null;
			String arrive_date;
			// An arrive date of "0000-00-00" counts as not set, so status "2" shows only its
			// label; any other value is appended after " 认证时间:".
			if("0000-00-00".equalsIgnoreCase(skill.arrive_date)){
				arrive_date = "";
			}else{
				arrive_date = " 认证时间:"+skill.arrive_date;
			}
			// Statuses "0", "1" and "2" map to labels; any other value leaves statusParam null.
			if("0".equals(skill.status)){			//待评定  
				statusParam = new MSListViewParam(R.id.textType, "未评定", true);
			}else if("1".equals(skill.status)){		//待认证
				statusParam = new MSListViewParam(R.id.textType, "未认证", true);
			}else if("2".equals(skill.status)){		//已认证	
				statusParam = new MSListViewParam(R.id.textType, "已认证"+arrive_date, true);
			}
			LVItem.add(statusParam);			//时间状态
			//按钮
			MSListViewParam param = new MSListViewParam(R.id.btnSub, "技能挑战", true);
			param.setOnclickLinstener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("title", skill.skill_name);			//  标题
					// The id is read from the skills field, the object personListCallback adds as
					// the header row.
					intent.putExtra("id", skills.id);
					intent.putExtra("name", skill.name);					//  名称
					intent.putExtra("content", skill.intro);				//	内容
					intent.putExtra("status", skill.status);				//	状态
					
					intent.setClass(mActivity, SkillsChallengeActivity.class);
					mActivity.startActivity(intent);
					// Finishing here removes this screen, so going back from the challenge screen
					// does not return to it.
					mActivity.finish();
				}
			});
			LVItem.add(param);
		}else if(obj instanceof SkillPerson){	//列表部分
			final SkillPerson skillPerson = (SkillPerson) obj;
			LVItem = new MSListViewItem(index, mActivity,R.layout.list_item_technique_list, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.textNicename,skillPerson.name, true));
			LVItem.add(new MSListViewParam(R.id.textCompany,skillPerson.company, true));
			LVItem.add(new MSListViewParam(R.id.textContent,skillPerson.message, true));
		}
		return LVItem;
	}

	/**
	 * 
	 * @Title: asyncData
	 * @Description: TODO(数据获取) 
	 * @return void
	 */
	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();
		switch (actionType) {
		case 1:
			page = 1;
			break;
		case 2:
			page = 1;
			break;
		case 3:
			page++;
			break;
		}
		//获取传递的参数
		id = this.mActivity.getIntent().getStringExtra("id");
		// The id extra is parsed as an integer here and again from the field when the person list
		// is requested.
		new Api(skillsInfoCallback, mainApp).getSkillsInfo(Integer.valueOf(id));
	}
	
	CallBack skillsInfoCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				skills = gson.fromJson(response, Skills.class);
				// The person request is made only once the skill info parses; a bad reply ends the
				// load through onFailure instead.
				new Api(personListCallback,mainApp).getPersonLists(Integer.valueOf(id), page, mPerpage);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure("收到了错误的格式");
			}
		}

		// a failure here ends the load as the person list's own failure does
		@Override
		public void onFailure(String ErrorMessage) {
			personListCallback.onFailure(ErrorMessage);
		}

	};		
	
	CallBack personListCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<SkillPerson>>() {
			}.getType();
			ArrayList<SkillPerson> items = null;
			try {
				// On bad JSON a toast appears and items stays null, but the branches below still
				// run: cases 1 and 2 show only the header, and case 3 lowers the page.
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				NotificationsUtil.ToastMessage(mContext, "收到了错误的格式");
			}
			switch (actionType) {
			case 1:
				mLVIsList.clear();
				mDataList.clear();
				
				//标题
				if(skills != null){
					// The header comes first whenever skills is not null; with skills set and 3
					// people, the list holds 4 entries.
					mDataList.add(skills);
				}
				
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
				}
				initListViewFinish();
				break;
			case 2:
				mLVIsList.clear();
				mDataList.clear();
				//标题
				if(skills != null){
					mDataList.add(skills);
				}
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
				}
				refreshListViewFinish();
				break;
			case 3:
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						// Adding at mDataList.size() appends at the end, since this list has no
						// "more" marker to keep last.
						mDataList.add(mDataList.size(), items.get(i));
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}
				getmoreListViewFinish();
				break;
			}
			// With actionType at 0, the switches here and in asyncData take no branch until a new
			// start sets it.
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String ErrorMessage) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			actionType = 0;
			dismissProgress();
			Log.e("error", ErrorMessage);
			NotificationsUtil.ToastMessage(mContext, ErrorMessage);
		}
	};
		
}
