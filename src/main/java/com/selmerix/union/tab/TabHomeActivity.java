/*
 * Builds the home tab: a banner on top and a scrolling column of items fetched ten at a time. Each
 * row is labelled by type and opens a poll, question or news screen when tapped. setData starts
 * from an empty list and asks for page 1. The shared callback parses the JSON reply into
 * HomeResponse items, appends them to mDataList and rebuilds every row through initLLayout. A
 * "more" row at the bottom asks for the next page through the same callback, so pages pile up in
 * mDataList in arrival order.
 */
package com.selmerix.union.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.home.NewsViewActivity;
import com.selmerix.union.home.PollActivity;
import com.selmerix.union.home.QuestionActivity;
import com.selmerix.union.type.HomeResponse;
import com.selmerix.union.widget.BannerLayout;
import com.selmerix.union.widget.FLTabActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TabHomeActivity extends FLTabActivity { 
	BannerLayout bannerHome ;
	LinearLayout llayoutList;
	ScrollView scrollView;
	private LayoutInflater mInflater;
	/**
	 * Last page requested. Only the "more" row increments it (its failure takes it back); setData does not touch it.
	 */
	private int page = 1; 
  /**
   * Holds every item received since the last setData, stored as Objects that initLLayout casts
   * back to HomeResponse. Each setData replaces it with a fresh empty list.
   */
  public   ArrayList<Object> mDataList; 
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_tab_home); 
        // The inflater is fetched once, and initLLayout uses it for every row, so it must be set
        // before setData runs below.
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
	    	      Context.LAYOUT_INFLATER_SERVICE);
        linkUiVar();
        bindListener();
        ensureUi(); 
        setData();
    }
    
    @Override
	protected void onDestroy() { 
		super.onDestroy();	
		Log.e(TAG,"TabHomeActivity onDestroy"); 
	}

	@Override
	public void linkUiVar() { 
		bannerHome = (BannerLayout)findViewById(R.id.bannerHome);
		bannerHome.update(mActivity);
		llayoutList = (LinearLayout)findViewById(R.id.llayoutList);  
		scrollView = (ScrollView)findViewById(R.id.scrollView);
	}

    @Override
	public void bindListener() {
		
	}

	@Override
	public void ensureUi() {

	}

	 public  void  setData(){
		Log.e(TAG,"TABHOME setData"); 
		bannerHome.update(mActivity);
		mDataList = new ArrayList<Object>();
		showProgress();
		scrollView.setVisibility(View.VISIBLE);
		new Api(callback, mApp).getLists(1,10);
	 }
	 
	 CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			  Log.e(TAG,"CallBack onSuccess");  
				  System.out.println(response); 
				  Gson gson = new Gson(); 
				  // The TypeToken keeps the generic element type at run time, so Gson builds
				  // HomeResponse objects rather than generic maps.
				  Type myClass =   new TypeToken<ArrayList<HomeResponse>>() {}.getType();
				  ArrayList<HomeResponse> items = null;
				   try {
					   items = gson.fromJson(response, myClass); 
					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
						NotificationsUtil.ToastMessage(mContext, "收到了错误的格式");
					}  
					// A parse error leaves items null, so nothing is appended and the rows stay as
					// they were, but the progress indicator is still dismissed below.
					if(items!=null)
					{  
						for(int i = 0;i<items.size();i++){
							mDataList.add(items.get(i));
						} 
						initLLayout(); 
					} 
					scrollView.setVisibility(View.VISIBLE);
					dismissProgress(); 
		}
		
		@Override
		public void onFailure(String message) {
			// A failed "more" request is asked again by the next tap.
			if(page>1){
				page = page -1;
			}
			dismissProgress(); 
			Log.e("error", message);
			NotificationsUtil.ToastMessage(mContext, message);
		}
	};
	
	public  void  initLLayout(){ 
		// Rows are rebuilt from scratch each time, so when page 2 arrives the first ten rows are
		// inflated again along with the new ones.
		llayoutList.removeAllViews();
		 for(int i=0;i<mDataList.size();i++){    
			 HomeResponse homeResponse = (HomeResponse)mDataList.get(i);
			 View newView = mInflater.inflate(R.layout.list_item_home, null);  
			 TextView textCategory = (TextView)newView.findViewById(R.id.textCategory);
			 // Type codes 1, 2 and 3 set the label. Any other code leaves the label as the layout
			 // has it, and tapping that row opens nothing.
			 if("1".equals(homeResponse.type)){
				 textCategory.setText("【调查】");
			 }
			 else if("2".equals(homeResponse.type)){
				 textCategory.setText("【投票】");
			 }else if("3".equals(homeResponse.type)){
				 textCategory.setText("【话题】");
			 }  
			 TextView textTitle = (TextView)newView.findViewById(R.id.textTitle);
			 textTitle.setText(homeResponse.title); 
			 TextView textTime = (TextView)newView.findViewById(R.id.textTime);
			 // Shows only the text before the first space; a value with no space is shown whole.
			 textTime.setText(homeResponse.create_time.split(" ")[0]);
			  
			 // The item rides on the view's tag so the shared click handler reads the tapped row's
			 // own item.
			 newView.setTag(homeResponse);
			 newView.setOnClickListener(new View.OnClickListener() { 
				 @Override
				 public void onClick(View v) {
					 HomeResponse homeResponse = (HomeResponse)v.getTag();
					 if("2".equals(homeResponse.type)){ 
						 Intent intent = new Intent();
						 intent.setClass(mActivity,PollActivity.class);
						 intent.putExtra("id",homeResponse.id);
						 mActivity.startActivity(intent);
					 }
					 else  if("1".equals(homeResponse.type)){
						 Intent intent = new Intent();
						 intent.setClass(mActivity,QuestionActivity.class);
						 intent.putExtra("id",homeResponse.id);
						 mActivity.startActivity(intent);
					 }
					 else  if("3".equals(homeResponse.type)){
						 Intent intent = new Intent();
						 intent.setClass(mActivity,NewsViewActivity.class);
						 intent.putExtra("id",homeResponse.id);
						 mActivity.startActivity(intent);
					 }
				 }
			 });
			 llayoutList.addView(newView);  
		 }
		 // every page so far came back full, so offer loading the next one
		 if(page*10<=mDataList.size()){
			 View moreView = mInflater.inflate(R.layout.list_item_getmore, null);
			 moreView.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					page = page +1;
					new Api(callback, mApp).getLists(page,10);
				}
			 });
			 llayoutList.addView(moreView);
		 } 
		
	 }
	 
	 
}
