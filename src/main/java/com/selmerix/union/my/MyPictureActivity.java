/*
 * Shows the user's pictures in a WaterfallLayout, reusing the event picture layout, and fills it
 * once from ensureUi.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.WaterfallLayout;

public class MyPictureActivity extends FLActivity {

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
		btnBack = (Button) this.findViewById(R.id.btnBack);
		mWaterfallLayout = (WaterfallLayout) this.findViewById(R.id.mWaterfallLayout);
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
		// Must run after linkUiVar has found mWaterfallLayout; it is called only from onCreate, so
		// the content is not reloaded on resume.
		mWaterfallLayout.update(mActivity, 0, 1);
	}

}
