/*
 * Shows a pull-to-refresh list of items awaiting examination, backed by an ExamineListView that is
 * built on the first resume and refreshed on each later one; the back button finishes the
 * activity.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.ExamineListView;
import com.selmerix.union.widget.FLActivity;

public class ExamineActivity extends FLActivity{
	
	
	private PullToRefreshListView	listviewExamine;
	private ExamineListView			mExamineListView;
	
	private Button					btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_examine);
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void linkUiVar() {
		listviewExamine			= (PullToRefreshListView) this.findViewById(R.id.listviewExamine);
		
		btnBack					= (Button) this.findViewById(R.id.btnBack);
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
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The first onResume comes after onCreate, so linkUiVar has already found the widget;
		// later resumes reuse the same list object and only call refresh() instead of building a
		// second one.
		if (mExamineListView == null) {
			mExamineListView		= new ExamineListView(listviewExamine, mActivity);
		} else {
			mExamineListView.refresh();
		}
	}
}
