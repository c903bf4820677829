/*
 * Hosts a two-mode business screen. Two buttons switch a pull-to-refresh list between type 1
 * (event button) and type 2 (list button), highlight the tapped button, and show the matching one
 * of two panels. In onCreate, linkUiVar must run before bindListener, because bindListener sets
 * listeners on the buttons it looks up. ensureUi runs last and wraps the list view in a
 * BusinessListView.
 */
package com.selmerix.union.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.BusinessListView;
import com.selmerix.union.widget.FLTabActivity;

public class TabBusinessActivity extends FLTabActivity { 
	
	PullToRefreshListView listviewBusiness;
	Button btnList;
	Button btnEvent;
	
	LinearLayout llayoutEvent;
	LinearLayout llayoutList;
	
	BusinessListView mBusinessListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_business); 
        linkUiVar();
        bindListener();
        ensureUi();
    }
    
    @Override
	public void linkUiVar() {
    	listviewBusiness = (PullToRefreshListView)findViewById(R.id.listviewBusiness);
    	btnList = (Button)findViewById(R.id.btnList);
    	btnEvent = (Button)findViewById(R.id.btnEvent);
    	llayoutEvent  = (LinearLayout)findViewById(R.id.llayoutEvent);
    	llayoutList  = (LinearLayout)findViewById(R.id.llayoutList);   
    	
	}
    @Override
	public void bindListener() {

    	btnEvent.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The wrapper is only built in ensureUi, after the listeners are bound, so each
				// handler checks it before asking for a type. The colours and panels switch either
				// way.
				if(mBusinessListView!=null)
					mBusinessListView.searchbytype(1); 
				btnEvent.setTextColor(getResources().getColor(R.color.blue_highlight));
				btnList.setTextColor(getResources().getColor(R.color.gray666));  
				llayoutEvent.setVisibility(View.VISIBLE);
				llayoutList.setVisibility(View.GONE); 
			} 
		});
    	
    	btnList.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mBusinessListView!=null)
					mBusinessListView.searchbytype(2); 
				btnEvent.setTextColor(getResources().getColor(R.color.gray666));
				btnList.setTextColor(getResources().getColor(R.color.blue_highlight)); 
				llayoutEvent.setVisibility(View.GONE);
				llayoutList.setVisibility(View.VISIBLE); 
				
			} 
		});
		
	} 
    
    
    @Override
	public void ensureUi() {
    	
    	mBusinessListView = new BusinessListView(listviewBusiness,mActivity);
	}
    
    
}
