/*
 * Shows the participant list screen. linkUiVar finds the pull-to-refresh list, and ensureUi hands
 * it, along with the activity, to a JoinPersonListView built over it; the back button only closes
 * the screen.
 */
package com.selmerix.union.interact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.JoinPersonListView;
import com.selmerix.union.widget.FLActivity;

public class JoinPersonActivity extends FLActivity {
	private Button btnBack;
	private PullToRefreshListView listviewPersons;
	private JoinPersonListView mJoinPersonListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_person);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		listviewPersons = (PullToRefreshListView) findViewById(R.id.listviewPersons);
		
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void ensureUi() {
		// Must run after linkUiVar, since the constructor is given listviewPersons; the instance
		// is kept in a field of the activity.
		mJoinPersonListView = new JoinPersonListView(listviewPersons, mActivity);
	}
}
