/*
 * Builds a paged list of point records with a summary row at the top. On each load, asyncData sets
 * the page from actionType and then chains three requests: year points, then answer points, then
 * the record page, each sent from the previous callback's success. The two point results are kept
 * in fields that the "title" row reads in matchListItem, so that row is drawn only after both
 * arrive. recordListCallback rebuilds or extends mDataList with the "title" marker, Point objects
 * and a trailing "more" marker, and every failure along the chain ends in its onFailure, which
 * resets actionType and hides the progress indicator.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Point;
import com.selmerix.union.type.PointResponse;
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
 * 积分明细列表
 */
public class PointDetailListView extends MSListView{

	private MainApplication mainApp;
	private final String TAG = "PointDetailListView";
	/**
	 * Page number for the record request: reset to 1 for actionType 1 and 2, raised for 3, and
	 * lowered again when a get-more fails or does not parse.
	 */
	private int page = 1;
	private View.OnClickListener itemOnClickListener,moreOnClickListener;
	String token;
	
	/**
	 * Both responses are filled by their callbacks before the record list is requested, and their
	 * record values fill the title row.
	 */
	PointResponse answerPointResponse;
	PointResponse yearPointResponse;
	
	/**
	 * 
	 * @Title: PointDetailListView
	 * @Description: TODO(列表数据实例初始化) 
	 * @param @param lv
	 * @param @param activity
	 */
	public PointDetailListView(PullToRefreshListView lv, Activity activity) {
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
		// Page size used in the record request and to decide whether a "more" row follows: a full
		// page of 10 suggests there is more to fetch.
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
				// Loads the next page, which recordListCallback finishes in case 3.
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
		// Rows come in three kinds: the "title" marker string, a Point record and the "more"
		// marker string; any other object yields null.
		if(obj.equals("title")){
			LVItem = new MSListViewItem(index, mActivity,R.layout.list_item_point_title, itemOnClickListener);
			//回答问题所得积分
			LVItem.add(new MSListViewParam(R.id.textAnswer, answerPointResponse.record, true));	
			//本年积分获取情况
			LVItem.add(new MSListViewParam(R.id.textPoint, yearPointResponse.record, true));	
		}else if (obj instanceof Point) {
			Point point = (Point) obj;
			LVItem = new MSListViewItem(index, mActivity,R.layout.list_item_point_record, itemOnClickListener);
			//积分记录 时间
			LVItem.add(new MSListViewParam(R.id.textTime, Validate.timeToString(point.create_time), true));
			LVItem.add(new MSListViewParam(R.id.textBalance, point.record, true));		
			//积分
			MSListViewParam type = null;
			// Type "1" shows the amount as a gain and anything else as a spend: amount 5 with type
			// "1" shows "+5", and with type "2" shows "-5".
			if("1".equals(point.type)){
				type = new MSListViewParam(R.id.textPoint, "+"+point.amount, true);
			}else{
				type = new MSListViewParam(R.id.textPoint, "-"+point.amount, true);
			}
			LVItem.add(type);
			
			//积分记录 活动内容
			MSListViewParam category = null;
			// Category codes 20 to 30 each map to a label; any other code leaves category null.
			if("20".equals(point.category)){//拍照分享
				category = new MSListViewParam(R.id.textCategory, "拍照分享：", true);
			}else if("21".equals(point.category)){//参加活动
				category = new MSListViewParam(R.id.textCategory, "参加活动：", true);
			}else if("22".equals(point.category)){//文章首次评论
				category = new MSListViewParam(R.id.textCategory, "文章首次评论：", true);	
			}else if("23".equals(point.category)){//问卷调查
				category = new MSListViewParam(R.id.textCategory, "问卷调查：", true);	
			}else if("24".equals(point.category)){//投票
				category = new MSListViewParam(R.id.textCategory, "投票：", true);	
			}else if("25".equals(point.category)){//商家评分
				category = new MSListViewParam(R.id.textCategory, "商家评分：", true);		
			}else if("26".equals(point.category)){//技能评定
				category = new MSListViewParam(R.id.textCategory, "技能评定：", true);			
			}else if("27".equals(point.category)){//答题
				category = new MSListViewParam(R.id.textCategory, "答题：", true);		
			}else if("28".equals(point.category)){//用户消费
				category = new MSListViewParam(R.id.textCategory, "用户消费：", true);		
			}else if("29".equals(point.category)){//平台操作
				
				// Platform operations add the remark in parentheses after the label when a remark
				// is present.
				if(!TextUtils.isEmpty(point.remark)){
					category = new MSListViewParam(R.id.textCategory, "平台操作：("+point.remark+")", true);		
				}else{
					category = new MSListViewParam(R.id.textCategory, "平台操作：", true);		
				}
			}else if("30".equals(point.category)){//邀请好友
				category = new MSListViewParam(R.id.textCategory, "邀请好友：", true);			
			}
			LVItem.add(category); 
			
			//积分记录 积分
			LVItem.add(new MSListViewParam(R.id.textAmount, point.amount+"积分", true));
		}else if (obj.equals("more")) {
				LVItem = new MSListViewItem(index, mActivity,R.layout.list_item_getmore, moreOnClickListener);
				LVItem.add(new MSListViewParam(R.id.list_item_getmore_title, "查看更多…", true));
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
		String id = this.mActivity.getIntent().getStringExtra("id");
		Integer.valueOf(id);
		token = mainApp.getToken();
		/**
		 * 获取年限积分
		 */
		new Api(yearPointCallback,mainApp).getUserYearPoint();
		
		
	}
	
	
	///获取回答积分，成功后获取积分记录列表
	CallBack answerPointCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				// The record list is requested only after the answer points parse. A malformed
				// answer-point reply ends the load as a failure.
				answerPointResponse = gson.fromJson(response, PointResponse.class);
				new Api(recordListCallback,mainApp).getRecordLists(page, mPerpage);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure("收到了错误的格式");
			}
		}

		// a failure here ends the load as the record list's own failure does
		@Override
		public void onFailure(String ErrorMessage) {
			recordListCallback.onFailure(ErrorMessage);
		}

	};
	///获取年限积分
	CallBack yearPointCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				// The title row reads both results, so the answer points (and after them the
				// record list) are requested only once the year points are in.
				yearPointResponse = gson.fromJson(response, PointResponse.class);
				/**
				 * 获取回答积分
				 */
				new Api(answerPointCallback,mainApp).getAnwserPoint();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				onFailure("收到了错误的格式");
			}
		}

		@Override
		public void onFailure(String ErrorMessage) {
			// Delegating here means a failure at the first step resets state and shows the message
			// just as a record-list failure does.
			recordListCallback.onFailure(ErrorMessage);
		}

	};		
	
	CallBack recordListCallback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<Point>>() {
			}.getType();
			ArrayList<Point> items = null;
			try {
				// On bad JSON, items stays null, so cases 1 and 2 still show a list with only the
				// title row.
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
			switch (actionType) {
			case 1:
				mLVIsList.clear();
				mDataList.clear();
				
				//数据利用第一个参数传递更多的条件
				mDataList.add("title");
				
				// The title row always comes first; with 10 items and mPerpage 10 the list becomes
				// title, 10 records and "more", 12 entries in all.
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
					if (items.size() >= mPerpage) {
						mDataList.add("more");
					}
				}
				initListViewFinish();
				break;
			case 2:
				mLVIsList.clear();
				mDataList.clear();
				//数据利用第一个参数传递更多的条件
				mDataList.add("title");
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}
					if (items.size() >= mPerpage) {
						mDataList.add("more");
					}
				}
				refreshListViewFinish();
				break;
			case 3:
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						// Each new record goes in at size minus 1, just before the last entry (the
						// "more" marker), so records keep their order and the marker stays last.
						mDataList.add(mDataList.size() - 1, items.get(i));
					}
					// A short page means the end was reached, so the marker is removed: title, 10
					// records and "more" plus 4 new records gives 15 entries, and dropping the
					// marker leaves 14.
					if (items.size() < mPerpage) {
						mDataList.remove(mDataList.size() - 1);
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
