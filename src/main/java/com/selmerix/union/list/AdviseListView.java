/*
 * Shows the user's feedback entries as a paged pull-to-refresh list. asyncData picks the page from
 * the parent's actionType and calls Api.get_lists. callback parses the JSON into Advise objects
 * and fills mDataList, ending a full page with a plain "more" string that matchListItem draws as
 * the get-more row. Because page and actionType are shared, the callback must run while actionType
 * still names the action that sent the request, and it resets it to 0 afterwards.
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
import com.selmerix.union.my.AdviseViewActivity;
import com.selmerix.union.type.Advise;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * ListView 反馈<子类>
 */
public class AdviseListView extends MSListView {
	
	//日志标签
	private final String TAG = "AdviseListView";
	
	private MainApplication mainApp = null;
	
	/**
	 * One-based number of the last page requested; asyncData sets it, and the callback steps it
	 * back when a get-more fails or cannot be parsed.
	 */
	private int page = 1;

	public AdviseListView(PullToRefreshListView lv, Activity activity) {
		// The host must be an FLActivity or the cast below throws; mainApp is assigned before
		// initListViewStart so it is already set if loading begins from there.
		super(lv, activity);
		
		//主application
		mainApp = ((FLActivity)activity).mApp;
		//开始初始化
		this.initListViewStart();
	}
	
	/**
	 * 用来从外部重置当前列表的方法，如有：筛选
	 */
	public void refresh(){
		//从第一页重新显示
		this.refreshListViewStart();
	}
	
	/* (non-Javadoc)
	 * @see com.mslibs.widget.MSListView#ensureUi()
	 */
	@Override
	public void ensureUi() {
		//每页显示
		this.mPerpage = 10;
		
		//调用父类创建
		super.ensureUi();
		
		//点击事件
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
		moreOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取更多
				getmoreListViewStart();
			}
		};
	}
	
	/**
	 * 渲染条目时会在此方法“触发匹配”
	 * 所以在此方法里处理相应的“数据绑定”
	 */
	@Override
	public MSListViewItem matchListItem(Object obj, int i) {
		MSListViewItem LVItem;
		
		//判断类型
		if(obj instanceof Advise){
			
			//强制转换数据
			final Advise advise = (Advise) obj;
			
			//item from XML	...item.xml on res/layout
			LVItem = new MSListViewItem(i, mActivity, R.layout.list_item_reply, itemOnClickListener);
			
			//设置 textContent 完成
			LVItem.add(new MSListViewParam(R.id.textContent, advise.content, true));
			//设置 textTime 完成
			LVItem.add(new MSListViewParam(R.id.textTime, "反馈时间："+advise.create_time, true));
			
			//设置 textReply 完成
			if(advise.reply!=null && advise.reply.length()>0){
				// Both branches give the same label; the flag shows it only when reply holds at
				// least one character, so a null or empty reply hides it.
				LVItem.add(new MSListViewParam(R.id.textReply, "已回复", true));
			}else{
				LVItem.add(new MSListViewParam(R.id.textReply, "已回复", false));
			}
			
			//设置 点击跳转事件
			MSListViewParam param = new MSListViewParam(R.id.llayoutAll, "", true);
			param.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, AdviseViewActivity.class);
					intent.putExtra("advise", advise);
					mActivity.startActivity(intent);
				}
			});
			LVItem.add(param);
		}
		
		//获取更多 条目
		else{
			LVItem = new MSListViewItem(i, mActivity, R.layout.list_item_getmore, moreOnClickListener);
			LVItem.add(new MSListViewParam(R.id.list_item_getmore_title, "查看更多…", true));
		}
		
		return LVItem;
	}
	
	/**
	 * actionType: 
	 * 		0 未操作
	 * 		1 正在初始化
	 * 		2 正在刷新
	 * 		3 正在获取更多
	 */
	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		
		//显示progress
		this.showProgress();
		
		// Init and refresh restart at page 1 and get-more moves one page on; any other actionType
		// leaves page unchanged.
		switch(actionType){
			case 1:
				//正在获取列表 初始化
				this.page = 1;
				break;
			case 2:
				//正在获取列表 刷新
				this.page = 1;
				break;
			case 3:
				//正在获取列表 获取更多
				this.page++;
				break;
		}
		
		new Api(callback, mainApp).get_lists(page, mPerpage);
	}
	
	//点击事件入口
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	//回调
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);
			
			/**
			 * 真正初始化数据+列表
			 * actionType 0 未定义 1 初始化 2 刷新 3 获取更多
			 */
			//json序列化
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<Advise>>(){}.getType();
			ArrayList<Advise> list = null;
			try {
				// Malformed JSON is only logged and leaves list null, so each branch below treats
				// null like an empty page.
				list = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			
			//获取数据后的具体操作完成方法
			switch(actionType){
				case 1:
					//清空list
					AdviseListView.this.mLVIsList.clear();
					AdviseListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							AdviseListView.this.mDataList.add(list.get(i));
						}
						// A page of exactly mPerpage entries may have a successor, so the marker
						// goes last; with 10 per page, 10 entries get it and 9 do not.
						if(list.size()>=AdviseListView.this.mPerpage){
			                AdviseListView.this.mDataList.add("more");
						}
					}
					//初始化完成
					AdviseListView.this.initListViewFinish();
					break;
				case 2:
					//清空list
					AdviseListView.this.mLVIsList.clear();
					AdviseListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							AdviseListView.this.mDataList.add(list.get(i));
						}
						if(list.size()>=AdviseListView.this.mPerpage){
			                AdviseListView.this.mDataList.add("more");
						}
					}
					//刷新完成
					AdviseListView.this.refreshListViewFinish();
					break;
				case 3:
					//渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
			                // Each entry goes in just before the last element, the "more" marker,
			                // so the marker stays last. Example: 10 entries plus marker (size 11)
			                // and a page of 4 land at indexes 10 to 13, and the marker moves to
			                // 14.
			                AdviseListView.this.mDataList.add(AdviseListView.this.mDataList.size()-1, list.get(i));
						}
						//remove more
						if(list.size()<AdviseListView.this.mPerpage){
							// The marker is now the last element; in the example size drops from
							// 15 to 14.
							AdviseListView.this.mDataList.remove(AdviseListView.this.mDataList.size()-1);
						}
					} else {
						// an answer that does not parse: the next get-more asks for this page again
						page--;
					}
					//获取更多完成
					AdviseListView.this.getmoreListViewFinish();
					break;
			}
			
			// Reset only after the switch that needs it; an answer arriving with 0 matches no case
			// and only hides the progress.
			actionType = 0;
			AdviseListView.this.dismissProgress();
		}
		@Override
		public void onFailure(String strMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				// Init and refresh need no step back because asyncData sets page to 1. Example:
				// page 2 is shown, get-more raises it to 3, the request fails, it drops to 2, and
				// the next tap asks for 3 again.
				page--;
			}
			actionType = 0;
			AdviseListView.this.dismissProgress();
			Log.e("error", strMsg);
			NotificationsUtil.ToastMessage(mContext, strMsg);
		}
	};
}
