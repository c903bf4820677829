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
import com.selmerix.union.business.EventViewActivity;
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
 * Events for the id in the host activity's intent, ten per page. A full page adds a trailing
 * "more" row that shows "查看更多…".
 */
public class BusinessPreferenceListView extends MSListView{
	
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private final String TAG = "BusinessPreferenceListView";
	private int page =1;
	private MainApplication mainApp;
	
	public BusinessPreferenceListView(PullToRefreshListView pullLv,   Activity ac) {
		super(pullLv, ac);
		// The activity must be an FLActivity or this cast throws. mainApp is set before
		// initListViewStart so it is ready if that call reaches asyncData.
		this.mainApp =   ((FLActivity) ac).mApp;
		initListViewStart();
	}
	

	public void refresh() {
		refreshListViewStart();
	}

	 

	/**
	 * 初始化Ui
	 */
	@Override
	public void ensureUi() {

		// Page size sent to the Api. onSuccess uses it too to decide whether to add the
		// "more" row.
		super.mPerpage = 10;

		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		/**
		 * ListBottom GetMore Button Clicked Event
		 */
		moreOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getmoreListViewStart();
			}
		};

	}

	/**
	 * ListView -> Item Ui绑定 针对不同的数据(类型)绑定不同的Item(ui)
	 */

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;

		// Any other object, here the "more" string, becomes the get-more row.
		if (obj instanceof BusinessEvent) {//最新活动

			final BusinessEvent businessEvent = (BusinessEvent) obj;

			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_business_preference, itemOnClickListener);

			MSListViewParam params = new MSListViewParam(R.id.imgEvent, R.drawable.default_banner_bg, true);

			//async Image
			 
			params.setImgAsync(true, mContext);

			params.setItemTag(businessEvent.cover);
			LVItem.add(params);
			
			params = new MSListViewParam(R.id.textName, businessEvent.title, true);
			LVItem.add(params);
			
			params = new MSListViewParam(R.id.textTime, Validate.timeToString(businessEvent.start_time), true);
			LVItem.add(params);

			params = new MSListViewParam(R.id.llayoutEvent, "", true);

			params.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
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

			LVItem.add(params);

		} else {
			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_getmore, moreOnClickListener);
			MSListViewParam params = new MSListViewParam(R.id.list_item_getmore_title, "查看更多…", true);
			LVItem.add(params);
		}
		return LVItem;
	}


	 
	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);

			
			
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the BusinessEvent element type, which
			// ArrayList.class alone would lose at runtime.
			Type myClass = new TypeToken<ArrayList<BusinessEvent>>() {
			}.getType();
			
			ArrayList<BusinessEvent> items = null;
			// On malformed JSON items stays null: init and refresh then show an empty list, and get
			// more adds nothing.
			try {
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			switch (actionType) {
				case 1 : // init

					mLVIsList.clear();
					mDataList.clear();
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							mDataList.add(items.get(i));
						}
						// A full page means more may follow. For example, 10 events give 11
						// entries, the last being "more".
						if (items.size() >= mPerpage) {
							mDataList.add("more");
						}
					}
					initListViewFinish();
					break;
				case 2 : // refresh

					mLVIsList.clear();
					mDataList.clear();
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
				case 3 : // get more, inserted before the trailing "more" item
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							// The index is recomputed each pass so new events keep server order above
							// "more". With 11 entries, ten new events land at 10..19 and "more"
							// ends at 20. It relies on the list ending with "more".
							mDataList.add(mDataList.size() - 1, items.get(i));
						}
						// a short page is the last one: the "more" marker goes
						if (items.size() < mPerpage) {
							mDataList.remove(mDataList.size() - 1);
						}
					} else {
						// an answer that does not parse: the next get-more asks for this page again
						page--;
					}
					getmoreListViewFinish();
					break;
				default :
					break;
			}

			// Reset on success and failure, so a stray later callback hits the default case and
			// leaves the list alone.
			actionType = 0;
			dismissProgress();

		}

		@Override
		public void onFailure(String error) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			actionType = 0;
			dismissProgress();
			Log.e("error", error);
			NotificationsUtil.ToastMessage(mContext, error);
		}
	};

	
	/**
	 * 同步数据
	 */
	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();
		switch (actionType) {
			case 1 :
				page =1;
				break;
			case 2 :
				page =1;
				break;
			case 3 :
				page++;
				break;
			default :
		}
		
		// The host intent must carry "id" as a numeric string, or Integer.valueOf throws
		// NumberFormatException.
		String id = mActivity.getIntent().getStringExtra("id");
		
		 new Api(callback,mainApp).getPreferences(page, mPerpage, Integer.valueOf(id));
	}
}
