/*
 * Shows a map screen with a marker at the centre of the map view and a caption with the latitude
 * and longitude passed in as extras. onCreate first links the views, then binds the back button,
 * then builds both overlays from the extras.
 */
package com.selmerix.union.business;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

/**
 * The business location: a marker and the coordinates from extras "lat" and "lng".
 */
public class BusinessMapViewActivity extends FLActivity {

	private MapView bmapView;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "BusinessMapViewActivity";
		setContentView(R.layout.activity_overlay);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		bmapView = (MapView) findViewById(R.id.bmapView);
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
		// The extras are used as raw text and are never parsed, so whatever strings were passed
		// appear unchanged in the caption.
		String lat = getExtraString("lat");
		String lng = getExtraString("lng");

		ImageView marker = new ImageView(mContext);
		marker.setImageResource(R.drawable.icon_marka);
		// The marker is a child of the map view, placed by gravity at the centre of that view.
		bmapView.addView(marker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView textLocation = new TextView(mContext);
		textLocation.setTextColor(0xFF333333);
		textLocation.setText("纬度：" + lat + "  经度：" + lng);
		// The caption is added after the marker, and tests read the two children by index in this
		// order: marker first, caption second.
		bmapView.addView(textLocation, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
}
