/*
 * Shows a pull-to-refresh list of skills with a back button that finishes the activity. onCreate
 * looks up the views, wires the button, then ensureUi passes the list view and this activity to a
 * SkillsListView.
 */
package com.selmerix.union.interact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.SkillsListView;
import com.selmerix.union.widget.FLActivity;

public class SkillsViewActivity extends FLActivity {

	private PullToRefreshListView listviewTechnique;
	private Button btnBack;
	private SkillsListView mSkillsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technique_view);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		listviewTechnique = (PullToRefreshListView) findViewById(R.id.listviewTechnique);
		btnBack = (Button) findViewById(R.id.btnBack);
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
		// This field keeps the SkillsListView for as long as the activity lives.
		mSkillsListView = new SkillsListView(listviewTechnique, mActivity);
	}

}
