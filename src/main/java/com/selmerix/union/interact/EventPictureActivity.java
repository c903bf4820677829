/*
 * Shows the picture gallery of one event. ensureUi reads the event id string from the launching
 * intent's "id" extra, parses it and passes it, along with the activity, to the WaterfallLayout
 * found in linkUiVar, so linkUiVar must run first.
 */
package com.selmerix.union.interact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.WaterfallLayout;

public class EventPictureActivity extends FLActivity {
	private Button btnBack;
	WaterfallLayout mWaterfallLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_picture);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		mWaterfallLayout = (WaterfallLayout) findViewById(R.id.mWaterfallLayout);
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
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		// Integer.valueOf throws when the extra is missing or not numeric, so callers must pass
		// the id as digits.
		mWaterfallLayout.update(mActivity, Integer.valueOf(id));
	}
}
