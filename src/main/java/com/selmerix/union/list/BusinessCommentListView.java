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
import com.selmerix.union.type.BusinessComment;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BusinessCommentListView extends MSListView {
	
	//日志标签
	private final String TAG = "BusinessCommentListView";
	
	private MainApplication mainApp = null;
	
	private int page = 1;

	/**
	 * The activity must be an FLActivity, or the cast below throws ClassCastException.
	 */
	public BusinessCommentListView(PullToRefreshListView lv, Activity activity) {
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
		// Any entry that is not a BusinessComment, such as the "more" string, is drawn as the
		// get-more row.
		MSListViewItem LVItem;
		
		//判断类型
		if(obj instanceof BusinessComment){
			
			//强制转换数据
			BusinessComment businessComment = (BusinessComment) obj;
			
			//item from XML	...item.xml on res/layout
			LVItem = new MSListViewItem(i, mActivity, R.layout.list_item_business_comment, itemOnClickListener);
			
			//设置 textName 完成
			LVItem.add(new MSListViewParam(R.id.textName, businessComment.name, false));
			//设置 textTime 完成
			String[] time = businessComment.create_time.split(" ");
			// Only the text before the first space of create_time is shown. A value without a
			// space is shown whole, and create_time must not be null.
			LVItem.add(new MSListViewParam(R.id.textTime, time[0], true));
			//设置 textScore 完成
			LVItem.add(new MSListViewParam(R.id.textScore, businessComment.score+"分", true));
			//设置 textContent 完成
			LVItem.add(new MSListViewParam(R.id.textContent, businessComment.content, true));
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
		
		// actionType 0 falls through with page unchanged.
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
		//商家编号
		String id = mActivity.getIntent().getStringExtra("id");
		// The hosting activity's intent must carry "id" as a numeric string. A missing or
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		int bid = Integer.valueOf(id);
		
		new Api(callback, mainApp).getBusinessComments(page, mPerpage, bid);
	}
	
	//点击事件入口
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	//回调
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");
			
			/**
			 * 真正初始化数据+列表
			 * actionType 0 未定义 1 初始化 2 刷新 3 获取更多
			 */
			//json序列化
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<BusinessComment>>(){}.getType();
			ArrayList<BusinessComment> list = null;
			try {
				// A body that does not parse leaves list null. Init and refresh then finish with
				// an empty list, and get-more adds nothing.
				list = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			
			//获取数据后的具体操作完成方法
			switch(actionType){
				case 1:
					//清空list
					BusinessCommentListView.this.mLVIsList.clear();
					BusinessCommentListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessCommentListView.this.mDataList.add(list.get(i));
						}
						// A full page means more may follow, so the "more" marker goes last.
						if(list.size()>=mPerpage){
							BusinessCommentListView.this.mDataList.add("more");
						}
					}
					//初始化完成
					BusinessCommentListView.this.initListViewFinish();
					break;
				case 2:
					//清空list
					BusinessCommentListView.this.mLVIsList.clear();
					BusinessCommentListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessCommentListView.this.mDataList.add(list.get(i));
						}
						if(list.size()>=mPerpage){
							BusinessCommentListView.this.mDataList.add("more");
						}
					}
					//刷新完成
					BusinessCommentListView.this.refreshListViewFinish();
					break;
				case 3:
					//渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
			                // Each new item goes just before the last entry, which must be the
			                // "more" marker, so the marker stays at the end.
			                BusinessCommentListView.this.mDataList.add(BusinessCommentListView.this.mDataList.size()-1, list.get(i));
						}
						// a short page is the last one: the "more" marker goes
						if(list.size()<mPerpage){
							BusinessCommentListView.this.mDataList.remove(BusinessCommentListView.this.mDataList.size()-1);
						}
					} else {
						// an answer that does not parse: the next get-more asks for this page again
						page--;
					}
					//获取更多完成
					BusinessCommentListView.this.getmoreListViewFinish();
					break;
			}
			
			actionType = 0;
			BusinessCommentListView.this.dismissProgress();
		}
		@Override
		public void onFailure(String strMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			// Set back to 0 (no action) so the next init, refresh or get-more can run.
			actionType = 0;
			BusinessCommentListView.this.dismissProgress();
			Log.e("error", strMsg);
			NotificationsUtil.ToastMessage(mContext, strMsg);
		}
	};
}
