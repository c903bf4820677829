/*
 * Shows a paged list of employees from getApplyEmpls, ten per page, with a trailing "more" row
 * whenever a page comes back full. asyncData picks the page from actionType, resetting it to 1 for
 * init and refresh and advancing it for get-more, then sends the request. The shared callback
 * parses the JSON reply into Empl objects, rebuilds or extends mDataList, and then clears
 * actionType. matchListItem turns each Empl into a row whose tap opens ExamineEmployeeActivity
 * with that employee's fields, and turns the "more" string into a row that starts the next
 * get-more.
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
import com.selmerix.union.my.ExamineEmployeeActivity;
import com.selmerix.union.type.Empl;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ExamineListView extends MSListView{


	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private final String TAG = "ExamineListView";
	/**
	 * Number of the page last requested. The callback steps it back when a get-more fails or does
	 * not parse, so it keeps pointing at the last page actually loaded.
	 */
	private int page =1;
	private MainApplication mainApp;

	public ExamineListView(PullToRefreshListView pullLv,   Activity ac) {
		super(pullLv, ac);
		// Casts the activity to FLActivity, so passing any other Activity throws
		// ClassCastException.
		this.mainApp =   ((FLActivity) ac).mApp;
		// The first load starts as soon as the view is built.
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

		// Page size passed to getApplyEmpls. The callback compares each reply's count with it to
		// decide whether a "more" row is added or removed.
		super.mPerpage = 10;

		super.ensureUi();

		// Rows are given this no-op listener; real taps are handled by the listener set on
		// llayoutEmployee below.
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

		// Any entry that is not an Empl gets the get-more row; the only such entry the callback
		// adds is the "more" string.
		if (obj instanceof Empl) {

			final Empl empl = (Empl) obj;

			LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_examine_employee, itemOnClickListener);

			MSListViewParam params = new MSListViewParam(R.id.textName, empl.name, true);

			LVItem.add(params);

			// Only a sex of "1" shows 男; any other value, including null, shows 女.
			if ("1".equals(empl.sex)) {
				params = new MSListViewParam(R.id.textSex, "男", true); 
			}else{
				params = new MSListViewParam(R.id.textSex, "女", true);
			}

			LVItem.add(params);
			
			// The age field shows birthday exactly as received, with no conversion.
			params = new MSListViewParam(R.id.textAge, empl.birthday, true);  
 
			LVItem.add(params);
			
			params = new MSListViewParam(R.id.textTown, empl.town, true);  
			 
			LVItem.add(params);
			
			
			String company = empl.company;
			// A company_id of zero or less gets the [其他] prefix.
			if(empl.company_id <= 0){
				company = "[其他]"+company;
			}
			
			// Both conditions are needed for the tag. With company_id 0, flag 0 and status "0",
			// company "A" becomes "[其他]A[等待审核]".
			if(empl.flag == 0 && "0".equalsIgnoreCase(empl.status)){
				company += "[等待审核]";
			}
			
			params = new MSListViewParam(R.id.textCompany, company, true);  
			
			LVItem.add(params);
			
			
			params = new MSListViewParam(R.id.llayoutEmployee, "", true);

			params.setOnclickLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The detail screen gets the employee's fields as extras under these keys;
					// note that birthday travels under "age".
					Intent intent = new Intent();
					intent.putExtra("id", empl.id);
					intent.putExtra("name", empl.name);
					intent.putExtra("sex", empl.sex);
					intent.putExtra("age", empl.birthday);
					intent.putExtra("town", empl.town);
					intent.putExtra("native_place", empl.native_place);
					intent.putExtra("company", empl.company);
					intent.putExtra("company_id", empl.company_id);
					intent.putExtra("integration", empl.integration);
					intent.putExtra("tel", empl.tel);
					intent.putExtra("status", empl.status);
					intent.putExtra("flag", empl.flag);

					intent.setClass(mActivity, ExamineEmployeeActivity.class);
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


	 
	/**
	 * One callback serves every request from this view; it reads actionType to tell an init,
	 * refresh or get-more reply apart.
	 */
	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Log.e(TAG, "CallBack onSuccess");
			System.out.println(response);

			
			
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<Empl>>() {
			}.getType();
			
			ArrayList<Empl> items = null;
			try {
				// On malformed JSON items stays null: init and refresh then show an empty list, and
				// get more adds nothing.
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			switch (actionType) {
				case 1 : // init

					// Both lists are emptied first, so init shows only the first page.
					mLVIsList.clear();
					mDataList.clear();
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							mDataList.add(items.get(i));
						}
						// A full page means more may follow. Exactly 10 employees give 11 entries ending
						// in "more".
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
							// The insert index is recomputed on each pass, which keeps server
							// order above the trailing marker. With 11 entries, ten new employees
							// land at 10..19 and "more" moves to 20.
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

			// Cleared after every reply, so a later reply with no action set falls to the default
			// branch and changes nothing.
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
		// Init and refresh both restart from page 1, while get-more moves forward one page. After
		// init, two get-mores request page 2 and then page 3.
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
		
		new Api(callback,mainApp).getApplyEmpls(page, mPerpage);
	}
	
}
