/*
 * Shows notices as a paged pull-to-refresh list whose rows open the notice detail screen. The
 * constructor, refresh() and the trailing "more" row each start a load that ends in asyncData,
 * which sets the page from actionType and sends one request answered in callback. The callback
 * parses the JSON, replaces or extends mDataList and calls the finish method matching actionType;
 * matchListItem then turns each entry into a row.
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
import com.selmerix.union.my.NoticeViewActivity;
import com.selmerix.union.type.Notice;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoticeListView extends MSListView
{
	private final String TAG = "NoticeListView";
	private View.OnClickListener itemOnClickListener;
    private View.OnClickListener moreOnClickListener;
    private MainApplication mainApp;
    	
	private int page = 1;
	
	public NoticeListView(PullToRefreshListView lv,Activity activity) {
		super(lv, activity);
		
		// Assumes the host is an FLActivity; any other Activity fails this cast.
		mainApp = ((FLActivity)activity).mApp;
		
    	initListViewStart();
	}
	
	public void refresh() {
		refreshListViewStart();
    }

	@Override
	public void ensureUi() {
		// Page size sent with every request, and the full-page size for the "more" check below.
		mPerpage = 10;
		super.ensureUi();
		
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
		MSListViewItem LVItem;
		// Any entry that is not a Notice, in practice the "more" string, becomes the get-more row.
		if(obj instanceof Notice) {
			final Notice notice = (Notice) obj;
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_notice, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.textName,notice.title,true));
			LVItem.add(new MSListViewParam(R.id.textTime,notice.create_time,true));
			
			MSListViewParam param = new MSListViewParam(R.id.llayoutNotice,"",true);
			param.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Only the notice id travels to the detail screen, under the key "id".
					intent.putExtra("id", notice.id);
					intent.setClass(mActivity, NoticeViewActivity.class);
					mActivity.startActivity(intent);
				}
			});
			LVItem.add(param);
		}
		else {
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_getmore, moreOnClickListener);
	    	LVItem.add(new MSListViewParam(R.id.list_item_getmore_title,"查看更多…",true));
		}
		return LVItem;
	}
	
	
	@Override
    public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();
		
		// Init and refresh both restart at page 1; get-more advances first, so two get-mores from
		// page 1 ask for page 2 and then page 3.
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
        api.getNotices(page,mPerpage);
    }
	
	CallBack callback = new CallBack() {
        public void onSuccess(String response) {
        	Log.e(TAG, "CallBack onSuccess");
        	
        	System.out.println(response);
        	
        	Gson gson = new Gson();
    		Type myClass = new TypeToken<ArrayList<Notice>>() {}.getType();

    		ArrayList<Notice> items = null;
    		try {
    			items = gson.fromJson(response, myClass);
    		} catch ( JsonSyntaxException e1 ) {
    			e1.printStackTrace();
    			NotificationsUtil.ToastMessage(mContext, "收到了错误的格式");
    		}
    		
    		// Cases 1 and 2 replace the data and differ only in the finish call. With mPerpage 10,
    		// a full page of 10 gets the "more" marker appended; 9 or fewer means no further page
    		// and no marker. A parse failure leaves the list empty after the toast.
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
						// Inserting at size()-1 keeps the "more" marker last, since get-more is
						// only reached from that row. Example: with 10 items plus the marker, 4
						// new ones land at indexes 10 to 13 and the marker ends at 14 before its
						// removal.
						mDataList.add(mDataList.size()-1, items.get(i));
					}
					// a short page is the last one: the "more" marker goes
					if(items.size()<mPerpage){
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
    		
    		// Resetting to 0 sends any later answer for the same request to the default case, so
    		// it changes nothing.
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
