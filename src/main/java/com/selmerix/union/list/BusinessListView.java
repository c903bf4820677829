/*
 * Lists either events or businesses in one paged pull-to-refresh list, chosen by type. asyncData
 * sets page from the parent's actionType and sends getEventLists to callback or getBusinessLists
 * to businessCallback. Both callbacks parse the JSON into their own item type and then run the
 * same steps: they replace mDataList on init or refresh, and on get-more they insert before the
 * trailing "more" marker. matchListItem draws both kinds from one layout by showing one of its two
 * blocks. searchbytype switches type and refreshes, so the old type's items are replaced once the
 * answer arrives.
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
import com.selmerix.union.business.BusinessViewActivity;
import com.selmerix.union.business.EventViewActivity;
import com.selmerix.union.type.Business;
import com.selmerix.union.type.BusinessEvent;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * ListView 活动/商家<子类>
 */
public class BusinessListView extends MSListView {
	
	//日志标签
	private final String TAG = "HomeListView";
	
	private MainApplication mainApp = null;
	
	/**
	 * One-based number of the last page requested, shared by both callbacks and stepped back by
	 * them when a get-more fails or cannot be parsed.
	 */
	private int page = 1;
	/**
	 * 1 requests events and 2 requests businesses; it is changed through searchbytype, whose
	 * refresh resets page to 1.
	 */
	private int type = 1;
	
	private Business business;
	private BusinessEvent businessEvent;

	/**
	 * The host must be an FLActivity or the cast below throws; mainApp is set before
	 * initListViewStart so it is ready if loading begins from there.
	 */
	public BusinessListView(PullToRefreshListView lv, Activity activity) {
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
	
	/**
	 * 根据分类查询
	 * @param type 1:活动 2:商家
	 */
	public void searchbytype(int type){
		//传递分类
		this.type = type;
		//开始刷新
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
		// Events and businesses share the list_item_business_event layout, and each row sets one
		// block visible and the other hidden so that only its own kind shows.
		MSListViewItem LVItem;
		
		//判断类型
		if(obj instanceof BusinessEvent){
			
			//强制转换数据
			final BusinessEvent businessEvent = (BusinessEvent) obj;
			
			//item from XML	...item.xml on res/layout
			LVItem = new MSListViewItem(i, mActivity, R.layout.list_item_business_event, itemOnClickListener);
			
			//显示活动布局，隐藏商家布局
			LVItem.add(new MSListViewParam(R.id.llayoutEvent, "", true));
			LVItem.add(new MSListViewParam(R.id.llayoutlist, "", false));
			
			//设置 Image 完成
			MSListViewParam image = new MSListViewParam(R.id.imgEvent, R.drawable.default_banner_bg, true);
			// The image starts from the default banner drawable and is marked for asynchronous
			// loading, with the cover as its tag.
			image.setImgAsync(true, mContext);
			image.setItemTag(businessEvent.cover);
			LVItem.add(image);
			
			//设置 textName 完成
			LVItem.add(new MSListViewParam(R.id.textName, businessEvent.title, true));
			//设置 textTime 完成
			LVItem.add(new MSListViewParam(R.id.textTime, Validate.timeToString(businessEvent.start_time), true));
			//设置 点击跳转事件
			MSListViewParam param = new MSListViewParam(R.id.llayoutEvent, "", true);
			// The event screen receives id, title, start and end times, cover and content as
			// separate extras, not the object itself.
			param.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", businessEvent.id);
					intent.putExtra("title", businessEvent.title);
					intent.putExtra("start", businessEvent.start_time);
					intent.putExtra("end", businessEvent.end_time);
					intent.putExtra("image", businessEvent.cover);
					intent.putExtra("content", businessEvent.content);
					intent.setClass(mActivity, EventViewActivity.class);
					mActivity.startActivity(intent);
				}
			});
			LVItem.add(param);
		}
		else if(obj instanceof Business){
			
			//强制转换数据
			final Business business = (Business) obj;
			
			//item from XML	...item.xml on res/layout
			LVItem = new MSListViewItem(i, mActivity, R.layout.list_item_business_event, itemOnClickListener);
			
			//隐藏活动布局，显示商家布局
			LVItem.add(new MSListViewParam(R.id.llayoutEvent, "", false));
			LVItem.add(new MSListViewParam(R.id.llayoutlist, "", true));
			
			//设置 imageIcon 完成
			MSListViewParam imageIcon = new MSListViewParam(R.id.imageIcon, R.drawable.default_img_bg, true);
			// Same asynchronous image scheme as the event cover, starting from default_img_bg.
			imageIcon.setImgAsync(true, mContext);
			imageIcon.setItemTag(business.cover);
			LVItem.add(imageIcon);
			
			//设置 textBusiName 完成
			LVItem.add(new MSListViewParam(R.id.textBusiName, business.name, true));
			
			//设置 星级
			int avg = (int)Math.round(business.avg);
			
			// Star n is yellow when the rounded average is at least n. Example: avg 3.5 rounds to
			// 4, giving four yellow stars and one gray; 0.4 rounds to 0 and leaves all five gray;
			// anything above 5 lights all five.
			if(avg >= 1){
				LVItem.add(new MSListViewParam(R.id.imgRate1, R.drawable.rate_yellow, true));
			}else{
				LVItem.add(new MSListViewParam(R.id.imgRate1, R.drawable.rate_gray, true));
			}
			
			if(avg >= 2){
				LVItem.add(new MSListViewParam(R.id.imgRate2, R.drawable.rate_yellow, true));
			}else{
				LVItem.add(new MSListViewParam(R.id.imgRate2, R.drawable.rate_gray, true));
			}
			
			if(avg >= 3){
				LVItem.add(new MSListViewParam(R.id.imgRate3, R.drawable.rate_yellow, true));
			}else{
				LVItem.add(new MSListViewParam(R.id.imgRate3, R.drawable.rate_gray, true));
			}
			
			if(avg >= 4){
				LVItem.add(new MSListViewParam(R.id.imgRate4, R.drawable.rate_yellow, true));
			}else{
				LVItem.add(new MSListViewParam(R.id.imgRate4, R.drawable.rate_gray, true));
			}
			
			if(avg >= 5){
				LVItem.add(new MSListViewParam(R.id.imgRate5, R.drawable.rate_yellow, true));
			}else{
				LVItem.add(new MSListViewParam(R.id.imgRate5, R.drawable.rate_gray, true));
			}
			
			//设置 textDesc 完成
			LVItem.add(new MSListViewParam(R.id.textDesc, business.keyword, true));
			
			//设置 点击跳转事件
			MSListViewParam param = new MSListViewParam(R.id.llayoutlist, "", true);
			// The tap area is the business block, and business is final so the listener can
			// capture it.
			param.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("name", business.name);
					intent.putExtra("image", business.cover);
					intent.putExtra("discount", business.discount);
					intent.putExtra("tel", business.tel);
					// Math.round returns a long here, so 3.5 is passed on as the string "4",
					// matching the stars drawn in the list.
					intent.putExtra("avg", String.valueOf(Math.round(business.avg)));
					intent.putExtra("address", business.address);
					intent.putExtra("content", business.content);
					intent.putExtra("lat", business.lat);
					intent.putExtra("lng", business.lng);
					intent.putExtra("id", business.id);
					intent.setClass(mActivity, BusinessViewActivity.class);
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
		
		// Init and refresh restart at page 1 and get-more moves one page on; other actionType
		// values leave page as it is.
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
		// Events go to callback and businesses to businessCallback; both read and adjust the same
		// page counter.
		if(type==1){
			new Api(callback, mainApp).getEventLists(page, mPerpage);
		}
		else if(type==2){
			new Api(businessCallback, mainApp).getBusinessLists(page, mPerpage);
		}
	}
	
	//点击事件入口
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	//活动 回调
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
			Type myClass = new TypeToken<ArrayList<BusinessEvent>>(){}.getType();
			ArrayList<BusinessEvent> list = null;
			try {
				// Malformed JSON leaves list null and shows a toast. The branches below then act
				// as for an empty page, except that get-more steps page back.
				list = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				NotificationsUtil.ToastMessage(mContext, "收到了错误的格式");
			}
			
			//获取数据后的具体操作完成方法
			switch(actionType){
				case 1:
					//清空list
					BusinessListView.this.mLVIsList.clear();
					// Both lists are emptied so the first page replaces whatever was shown.
					BusinessListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessListView.this.mDataList.add(list.get(i));
						}
						// A full page means more may follow, so the "more" marker goes last.
						if(list.size()>=mPerpage){
							BusinessListView.this.mDataList.add("more");
						}
					}
					//初始化完成
					BusinessListView.this.initListViewFinish();
					break;
				case 2:
					//清空list
					BusinessListView.this.mLVIsList.clear();
					BusinessListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessListView.this.mDataList.add(list.get(i));
						}
						// Same rule as for init: with 10 per page, 10 entries keep a get-more row
						// and 9 end the list.
						if(list.size()>=mPerpage){
							BusinessListView.this.mDataList.add("more");
						}
					}
					//刷新完成
					BusinessListView.this.refreshListViewFinish();
					break;
				case 3:
					//渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
			                // Each entry is inserted just before the marker, which must be last.
			                // Example: 10 events plus marker (size 11) and a page of 4 fill
			                // indexes 10 to 13, and the marker moves to 14.
			                BusinessListView.this.mDataList.add(BusinessListView.this.mDataList.size()-1, list.get(i));
						}
						// a short page is the last one: the "more" marker goes
						if(list.size()<mPerpage){
							// In the example the marker at index 14 is removed, leaving 14 events.
							BusinessListView.this.mDataList.remove(BusinessListView.this.mDataList.size()-1);
						}
					} else {
						// an answer that does not parse: the next get-more asks for this page again
						page--;
					}
					//获取更多完成
					BusinessListView.this.getmoreListViewFinish();
					break;
			}
			
			// Reset only after the switch that reads it; the next asyncData runs with whatever
			// action the parent sets.
			actionType = 0;
			BusinessListView.this.dismissProgress();
		}
		@Override
		public void onFailure(String strMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				// Init and refresh need no step back since asyncData resets page to 1. Example:
				// page 3 is requested, fails, page returns to 2, and the next tap asks for 3
				// again.
				page--;
			}
			actionType = 0;
			BusinessListView.this.dismissProgress();
			Log.e("error", strMsg);
			NotificationsUtil.ToastMessage(mContext, strMsg);
		}
	};
	
	//商家 回调
	CallBack businessCallback = new CallBack() {
		// Mirrors callback step for step but parses Business objects, so business pages fill, grow
		// and end the same way.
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
			Type myClass = new TypeToken<ArrayList<Business>>(){}.getType();
			ArrayList<Business> list = null;
			try {
				list = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				NotificationsUtil.ToastMessage(mContext, "收到了错误的格式");
			}
			
			//获取数据后的具体操作完成方法
			switch(actionType){
				case 1:
					//清空list
					BusinessListView.this.mLVIsList.clear();
					BusinessListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessListView.this.mDataList.add(list.get(i));
						}
						// A full page means more may follow, so the "more" marker goes last.
						if(list.size()>=mPerpage){
							BusinessListView.this.mDataList.add("more");
						}
					}
					//初始化完成
					BusinessListView.this.initListViewFinish();
					break;
				case 2:
					//清空list
					BusinessListView.this.mLVIsList.clear();
					BusinessListView.this.mDataList.clear();
		            //渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BusinessListView.this.mDataList.add(list.get(i));
						}
						if(list.size()>=mPerpage){
							BusinessListView.this.mDataList.add("more");
						}
					}
					//刷新完成
					BusinessListView.this.refreshListViewFinish();
					break;
				case 3:
					//渲染集合数据 into List
					if(list!=null){
						for(int i=0;i<list.size();i++){
			                // As with events, new businesses go in ahead of the "more" marker so
			                // that it stays last.
			                BusinessListView.this.mDataList.add(BusinessListView.this.mDataList.size()-1, list.get(i));
						}
						// a short page is the last one: the "more" marker goes
						if(list.size()<mPerpage){
							BusinessListView.this.mDataList.remove(BusinessListView.this.mDataList.size()-1);
						}
					} else {
						// an answer that does not parse: the next get-more asks for this page again
						page--;
					}
					//获取更多完成
					BusinessListView.this.getmoreListViewFinish();
					break;
			}
			
			actionType = 0;
			BusinessListView.this.dismissProgress();
		}
		@Override
		public void onFailure(String strMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				// page is shared with the event callback, so this undoes the same increment
				// asyncData made before the business request.
				page--;
			}
			actionType = 0;
			BusinessListView.this.dismissProgress();
			Log.e("error", strMsg);
			NotificationsUtil.ToastMessage(mContext, strMsg);
		}
	};
}
