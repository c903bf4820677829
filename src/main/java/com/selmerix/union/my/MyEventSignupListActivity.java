/*
 * Lists the user's event signups in a pull-to-refresh list managed by MyEventSignupListView,
 * created once when the activity is built; the back button finishes the activity.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.MyEventSignupListView;
import com.selmerix.union.widget.FLActivity;

public class MyEventSignupListActivity extends FLActivity{
	/**
	 * This field hides the parent's TAG, so onCreate copies it into super.TAG for FLActivity's
	 * code to see this name.
	 */
	public String				TAG								= "MyEventSignupListActivity";
	private Button 				btnBack;
	PullToRefreshListView		listviewEventSignup;
	MyEventSignupListView		mMyEventSignupListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so the parent's own onCreate still runs with its earlier
		// TAG value.
		super.TAG					= TAG;

		setContentView(R.layout.activity_my_event_signup_list);
		linkUiVar();
		bindListener();
		ensureUi();

	}

	@Override
	public void linkUiVar() {
		btnBack					= (Button) this.findViewById(R.id.btnBack);
		listviewEventSignup		= (PullToRefreshListView) this.findViewById(R.id.listviewEventSignup);


	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});


	}

	@Override
	public void ensureUi() {
		mMyEventSignupListView	= new MyEventSignupListView(listviewEventSignup, mActivity);

	}

}
