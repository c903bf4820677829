/*
 * Runs the interaction tab, switching among a picture waterfall and four list modes from a row of
 * five tab buttons. The picture tab shows the waterfall with refresh and share buttons. The skills
 * tab and three event tabs share one pull-to-refresh list, built on the first list-tab tap and
 * re-queried by type afterwards. On start the waterfall is loaded and a categories request is
 * sent; its reply names and reveals up to three event rows.
 */
package com.selmerix.union.tab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.PictureShareActivity;
import com.selmerix.union.interact.SkillsStodeclareActivity;
import com.selmerix.union.list.InteractListview;
import com.selmerix.union.type.CategoriesResponse;
import com.selmerix.union.widget.FLTabActivity;
import com.selmerix.union.widget.WaterfallLayout;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TabInteractActivity extends FLTabActivity { 
	
	private Button btnRefresh;
	private Button btnShare;
	private Button btnPicture;
	private Button btnSkills;
	private Button btnEvent1;
	private Button btnEvent2;
	private Button btnEvent3;
	private Button btnApply; 
	WaterfallLayout mWaterfallLayout; 
	private PullToRefreshListView listviewInteract;  
	/**
	 * Null until the first tap on a list tab. That tap builds it with its type, and later taps
	 * call searchbytype, so a single wrapper is ever made over listviewInteract.
	 */
	private InteractListview mInteractListview;  
	
	LinearLayout llayoutPicture;
	LinearLayout llayoutEvent1; 
	LinearLayout llayoutEvent2;
	LinearLayout llayoutEvent3;
	LinearLayout llayoutSkills;
	/**
	 * Wrappers around the three event rows. In this code only the categories reply makes them
	 * visible.
	 */
	RelativeLayout rlayoutEvent1View;
	RelativeLayout rlayoutEvent2View;
	RelativeLayout rlayoutEvent3View;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_interaction); 
        linkUiVar();
        bindListener();
        ensureUi();
    }
    
    @Override
	public void linkUiVar() {
    	// All views are looked up once here. Every listener and ensureUi reach them through these
    	// fields, so this must run before bindListener and ensureUi.
    	mWaterfallLayout = (WaterfallLayout) findViewById(R.id.mWaterfallLayout);   
    	listviewInteract = (PullToRefreshListView)findViewById(R.id.listviewInteract);   
    	btnPicture = (Button)findViewById(R.id.btnPicture);
    	btnSkills = (Button)findViewById(R.id.btnSkills);
    	btnEvent1 = (Button)findViewById(R.id.btnEvent1);
    	btnEvent2 = (Button)findViewById(R.id.btnEvent2);
    	btnEvent3 = (Button)findViewById(R.id.btnEvent3);
    	btnApply = (Button)findViewById(R.id.btnApply);
    	btnRefresh = (Button)findViewById(R.id.btnRefresh);
    	btnShare = (Button)findViewById(R.id.btnShare);
    	
    	llayoutPicture = (LinearLayout)findViewById(R.id.llayoutPicture);  
    	llayoutEvent1 = (LinearLayout)findViewById(R.id.llayoutEvent1);   
    	llayoutEvent2 = (LinearLayout)findViewById(R.id.llayoutEvent2);
    	llayoutEvent3 = (LinearLayout)findViewById(R.id.llayoutEvent3);
    	llayoutSkills = (LinearLayout)findViewById(R.id.llayoutSkills);   
    	rlayoutEvent1View = (RelativeLayout)findViewById(R.id.rlayoutEvent1View);   
    	rlayoutEvent2View = (RelativeLayout)findViewById(R.id.rlayoutEvent2View);   
    	rlayoutEvent3View = (RelativeLayout)findViewById(R.id.rlayoutEvent3View);    
	}
    @Override
	public void bindListener() {  
    	
    	// The skills tab is the only one that shows this button, and every other tab hides it.
    	btnApply.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity,SkillsStodeclareActivity.class); 
				mActivity.startActivity(intent);
			}
		}); 	
    	
    	btnRefresh.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shown only while the picture tab is selected.
				if(mWaterfallLayout!=null)
					mWaterfallLayout.refresh(); 
			}
		});  
    	
    	btnShare.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				// Passes a fixed id extra to the share screen. This screen is started from this
				// activity itself, while the other buttons start theirs through mActivity.
				intent.putExtra("id","12");
				intent.setClass(mActivity,PictureShareActivity.class);
				startActivity(intent);
			}
		});  
    	
    	btnPicture.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {  
				// Picture tab: the only tab that shows refresh and share. It hides the list and
				// all four panels and reloads the waterfall with argument 0, the same call
				// ensureUi makes at start.
				btnApply.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.VISIBLE);
				llayoutPicture.setVisibility(View.VISIBLE);
				
				listviewInteract.setVisibility(View.GONE);
				llayoutEvent1.setVisibility(View.GONE);
				llayoutEvent2.setVisibility(View.GONE);
				llayoutEvent3.setVisibility(View.GONE);
				llayoutSkills.setVisibility(View.GONE);  
				btnPicture.setTextColor(getResources().getColor(R.color.blue_highlight));
				btnEvent1.setTextColor(getResources().getColor(R.color.gray666));  
				btnEvent2.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent3.setTextColor(getResources().getColor(R.color.gray666));
				btnSkills.setTextColor(getResources().getColor(R.color.gray666));
				mWaterfallLayout.setVisibility(View.VISIBLE);
				mWaterfallLayout.update(mActivity,0);
				listviewInteract.setVisibility(View.GONE); 
			}
		});  
    	
    	btnEvent1.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {  
				btnApply.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
				
				// Type codes by tab are skills 1, event1 2, event2 3 and event3 4. For example,
				// tapping event2 first builds the wrapper with 3, and a later skills tap calls
				// searchbytype(1) on that same wrapper.
				if(mInteractListview!=null)
					mInteractListview.searchbytype(2);    
				else{
					Log.e(TAG,"btnEvent1");
					mInteractListview  =  new InteractListview(listviewInteract,mActivity,2); 
				}	 
				llayoutPicture.setVisibility(View.GONE);
				// Each tab handler sets the visibility of every panel, the list, the waterfall and
				// the three action buttons, and the colour of all five tabs. So the screen depends
				// only on the last tab tapped, not on the order of taps.
				listviewInteract.setVisibility(View.VISIBLE); 
				llayoutEvent1.setVisibility(View.VISIBLE);
				llayoutEvent2.setVisibility(View.GONE);
				llayoutEvent3.setVisibility(View.GONE);
				llayoutSkills.setVisibility(View.GONE);  
				btnPicture.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent1.setTextColor(getResources().getColor(R.color.blue_highlight));  
				btnEvent2.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent3.setTextColor(getResources().getColor(R.color.gray666));
				btnSkills.setTextColor(getResources().getColor(R.color.gray666));
				mWaterfallLayout.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE);  
			}
		}); 
    	
    	btnEvent2.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {  
				btnApply.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE); 
				
				if(mInteractListview!=null)
					mInteractListview.searchbytype(3);    
				else{
					mInteractListview  =  new InteractListview(listviewInteract,mActivity,3); 
				} 
				llayoutPicture.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 
				llayoutEvent1.setVisibility(View.GONE);
				llayoutEvent2.setVisibility(View.VISIBLE);
				llayoutEvent3.setVisibility(View.GONE);
				llayoutSkills.setVisibility(View.GONE);  
				btnPicture.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent2.setTextColor(getResources().getColor(R.color.blue_highlight));  
				btnEvent1.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent3.setTextColor(getResources().getColor(R.color.gray666));
				btnSkills.setTextColor(getResources().getColor(R.color.gray666));
				mWaterfallLayout.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 

			}
		});
    	
    	btnEvent3.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {    
				btnApply.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
				
				if(mInteractListview!=null)
					mInteractListview.searchbytype(4);    
				else{
					mInteractListview  =  new InteractListview(listviewInteract,mActivity,4); 
				} 
				llayoutPicture.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 
				llayoutEvent1.setVisibility(View.GONE);
				llayoutEvent2.setVisibility(View.GONE);
				llayoutEvent3.setVisibility(View.VISIBLE);
				llayoutSkills.setVisibility(View.GONE);  
				btnPicture.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent3.setTextColor(getResources().getColor(R.color.blue_highlight));  
				btnEvent2.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent1.setTextColor(getResources().getColor(R.color.gray666));
				btnSkills.setTextColor(getResources().getColor(R.color.gray666));
				mWaterfallLayout.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 
			}
		}); 
    	
    	btnSkills.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {  
				btnApply.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE); 
				
				if(mInteractListview!=null)
					mInteractListview.searchbytype(1);    
				else{
					mInteractListview  =  new InteractListview(listviewInteract,mActivity,1); 
				} 
				llayoutPicture.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 
				llayoutEvent1.setVisibility(View.GONE);
				llayoutEvent2.setVisibility(View.GONE);
				llayoutEvent3.setVisibility(View.GONE);
				llayoutSkills.setVisibility(View.VISIBLE);  
				btnEvent1.setTextColor(getResources().getColor(R.color.gray666));  
				btnSkills.setTextColor(getResources().getColor(R.color.blue_highlight));  
				btnEvent2.setTextColor(getResources().getColor(R.color.gray666));
				btnEvent3.setTextColor(getResources().getColor(R.color.gray666));
				btnPicture.setTextColor(getResources().getColor(R.color.gray666));
				mWaterfallLayout.setVisibility(View.GONE);
				listviewInteract.setVisibility(View.VISIBLE); 
			}
		}); 
    	
	} 
    
    
    @Override
	public void ensureUi() {  
    	// At start the list is INVISIBLE, which unlike GONE still takes its place in the layout,
    	// until a list tab sets it VISIBLE.
    	mWaterfallLayout.update(mActivity,0);
    	listviewInteract.setVisibility(View.INVISIBLE);
    	// The categories reply only relabels and reveals the event rows; it neither picks a tab
    	// nor loads the list.
    	new Api(callback, mApp).getCategories();
	}
    
    CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) { 
				Gson gson = new Gson(); 
				  // The TypeToken keeps the element type, so each entry becomes a
				  // CategoriesResponse.
				  Type myClass =   new TypeToken<ArrayList<CategoriesResponse>>() {}.getType();
 
				try {
					ArrayList<CategoriesResponse> items = gson.fromJson(response, myClass);
					System.out.println(items);
					// A row is revealed and renamed only when its entry is there and its name is
					// non-empty; else that row and its button stay as they were. A JSON syntax error
					// is printed and changes nothing.
					if(items.size()>0 && items.get(0).name.length()!=0)
					{
						// For example, a reply of two categories, the first named "A" and the
						// second with an empty name, reveals only the first row, labelled "A".
						// Rows two and three stay as the layout has them.
						rlayoutEvent1View.setVisibility(View.VISIBLE);
						btnEvent1.setText(items.get(0).name);
					} 
					if(items.size()>1 && items.get(1).name.length()!=0)
					{
						rlayoutEvent2View.setVisibility(View.VISIBLE);
						btnEvent2.setText(items.get(1).name);
					}
					if(items.size()>2 && items.get(2).name.length()!=0)
					{
						rlayoutEvent3View.setVisibility(View.VISIBLE);
						btnEvent3.setText(items.get(2).name);
					} 
					
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} 
		}
		
		@Override
		public void onFailure(String message) {
			// Failures go to CallBack's own onFailure with nothing added here, so the event rows
			// keep their layout state.
			super.onFailure(message);
		}
	};
}
