/*
 * Shows notices in a pull-to-refresh list run by NoticeListView, which is created once in
 * ensureUi; the back button finishes the activity.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.NoticeListView;
import com.selmerix.union.widget.FLActivity;

public class NoticeActivity extends FLActivity{
	
	
	private PullToRefreshListView listviewNotice;
	private NoticeListView mNoticeListView;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice);
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void linkUiVar() {
		listviewNotice			= (PullToRefreshListView) this.findViewById(R.id.listviewNotice);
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
		// Unlike the examine list, nothing rebuilds or refreshes this list in onResume, so it is
		// set up once per activity instance.
		mNoticeListView		= new NoticeListView(listviewNotice, mActivity);
	}

}
