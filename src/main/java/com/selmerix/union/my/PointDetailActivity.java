/*
 * Shows the user's point history in a pull-to-refresh list. linkUiVar finds the list view, and
 * ensureUi then wraps it in a PointDetailListView tied to this activity; the back button only
 * finishes the activity.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.PointDetailListView;
import com.selmerix.union.widget.FLActivity;

public class PointDetailActivity extends FLActivity {
	private PullToRefreshListView listviewPoint;
	private Button btnBack;

	private PointDetailListView mDetailListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_view);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		listviewPoint = (PullToRefreshListView) findViewById(R.id.listviewPoint);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void ensureUi() {
		mDetailListView = new PointDetailListView(listviewPoint, mActivity);
	}
}
