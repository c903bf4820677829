/*
 * Lists the user's point payments in pages, each row showing the payee, amount and payment time
 * plus either the rating left for that payment or a button to leave one. Loading follows one
 * cycle: the constructor, refresh() or the "more" row starts a load, asyncData sets the page from
 * actionType and calls my_pay_lists, and callback parses the JSON into PayRecord entries, rewrites
 * or extends mDataList and calls the matching finish method. matchListItem then builds a row for
 * each entry, with the string "more" as the get-more marker.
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
import com.selmerix.union.my.PaySuccessActivity;
import com.selmerix.union.type.PayRecord;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PayRecordListView extends MSListView
{
	private final String TAG = "PayRecordListView";
	private View.OnClickListener itemOnClickListener;
    private View.OnClickListener moreOnClickListener;
    private MainApplication mainApp;
    	
	private int page = 1;

	public PayRecordListView(PullToRefreshListView lv,Activity activity) {
		super(lv, activity);
	
		// The host must be an FLActivity; its application object goes to every Api built below.
		mainApp = ((FLActivity)activity).mApp;
    	
    	initListViewStart();
	}
	
	public void refresh() {
		refreshListViewStart();
    }

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();
		
		// Rows handle taps through listeners on their params, so this item-level listener does
		// nothing.
		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		};
		moreOnClickListener = new View.OnClickListener() {
    		public void onClick(View v) { 
    			getmoreListViewStart();
    		}
    	};
	}
	
	
	@Override
	public MSListViewItem matchListItem(Object obj,int index) {
		// Stays null for any entry that is neither a PayRecord nor "more".
		MSListViewItem LVItem = null;
		if(obj instanceof PayRecord) {
			final PayRecord item = (PayRecord) obj;
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_pay_record, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.textName,item.name,true));
			LVItem.add(new MSListViewParam(R.id.textPoint,"支付积分："+item.amount,true));
			// create_time goes through Validate.timeToString2 before display, unlike rate_time
			// below, which is shown as received.
			LVItem.add(new MSListViewParam(R.id.textTime,"支付时间："+Validate.timeToString2(item.create_time),true));
			MSListViewParam llayoutReply;
			MSListViewParam textDesc;
			MSListViewParam textScore;
			MSListViewParam textTime2;
			MSListViewParam btnReply;
			// A rate_id of "0" marks a payment with no rating yet: the rating views get an empty
			// text and a false flag, and only the button is built with true and a click handler.
			// Any other value, null included, takes the rated branch.
			if(!"0".equals(item.rate_id)) {
				llayoutReply = new MSListViewParam(R.id.llayoutReply,"",true);
				textDesc = new MSListViewParam(R.id.textDesc,"评论："+item.content,true);
				textScore = new MSListViewParam(R.id.textScore,"评分："+item.score,true);
				textTime2 = new MSListViewParam(R.id.textTime2,"评论时间："+item.rate_time,true);
				btnReply = new MSListViewParam(R.id.btnReply,"",false);
			}
			else {
				llayoutReply = new MSListViewParam(R.id.llayoutReply,"",false);
				textDesc = new MSListViewParam(R.id.textDesc,"",false);
				textScore = new MSListViewParam(R.id.textScore,"",false);
				textTime2 = new MSListViewParam(R.id.textTime2,"",false);
				btnReply = new MSListViewParam(R.id.btnReply,"评论",true);
				btnReply.setOnclickLinstener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The button opens PaySuccessActivity with this record's business id,
						// order id, name and amount, an empty no and type 1.
						Intent intent = new Intent();
						intent.putExtra("business_id", item.business_id);
						intent.putExtra("order_id", item.order_id);
						intent.putExtra("name", item.name);
						intent.putExtra("pointPay", item.amount);
						intent.putExtra("no", "");
						intent.putExtra("type", 1);
						intent.setClass(mActivity, PaySuccessActivity.class);
						mActivity.startActivity(intent);
					}
				});
			}
			
			// All five params are added in both branches, so every payment row sets the same
			// views.
			LVItem.add(llayoutReply);
			LVItem.add(textDesc);
			LVItem.add(textScore);
			LVItem.add(textTime2);
			LVItem.add(btnReply);
		}
		else if(obj.equals("more")) {
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_getmore, moreOnClickListener);
	    	LVItem.add(new MSListViewParam(R.id.list_item_getmore_title,"查看更多",true));
		}
		return LVItem;
	}
	
	
	@Override
    public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();
		
		switch (actionType) {
			case 1: // init
				page = 1;
				break;
			case 2: // refresh
				page = 1;
				break;
			case 3: // get more
				page = page + 1 ;
				break;
			default:
				break;
		}
		
        Api api = new Api(callback,mainApp);
        api.my_pay_lists(page,mPerpage);
    }
	
	CallBack callback = new CallBack() {
        public void onSuccess(String response) {
        	Log.e(TAG, "CallBack onSuccess");
        	
        	System.out.println(response);
        	
        	Gson gson = new Gson();
    		Type myClass = new TypeToken<ArrayList<PayRecord>>() {}.getType();

    		ArrayList<PayRecord> items = null;
    		try {
    			// A malformed answer is only logged here; items stays null, so an init or refresh
    			// shows an empty list with no message.
    			items = gson.fromJson(response, myClass);
    		} catch ( JsonSyntaxException e1 ) {
    			e1.printStackTrace();
    		}
    		
    		switch (actionType) {
			case 1:
				
				mLVIsList.clear();
				mDataList.clear();
				
				if(items!=null) {
					for(int i=0;i<items.size();i++){
						mDataList.add(items.get(i));
					}
					if(items.size()>=mPerpage) {
						mDataList.add("more");
					}
				}
				
				initListViewFinish();
				
				break;
				
			case 2:
				
				mLVIsList.clear();
				mDataList.clear();
				
				if(items!=null) {
					for(int i=0;i<items.size();i++){
						mDataList.add(items.get(i));
					}
					if(items.size()>=mPerpage) {
						mDataList.add("more");
					}
				}
				
				
				refreshListViewFinish();
				
				break;
				
			case 3:
				
				if(items!=null) {
					for(int i=0;i<items.size();i++){
						mDataList.add(mDataList.size()-1, items.get(i));
					}
					// A short page, such as 3 of 10, means no further page exists, so the last
					// element, which is the "more" marker, is dropped.
					if(items.size()<mPerpage) {
						mDataList.remove(mDataList.size()-1);
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}
				
				getmoreListViewFinish();
				
				break;

			default:
				break;
			}
    		
    		actionType = 0;
        	dismissProgress();
        }

		public void onFailure(String message) {
			
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			actionType = 0;
			dismissProgress();
			
			Log.e("error", message);
			NotificationsUtil.ToastMessage(mContext, message);
        }
      
   };
}
