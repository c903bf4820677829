/*
 * Displays one remote picture full screen. The picture loads asynchronously from the URL extra,
 * with a placeholder shown meanwhile. Tapping the image or the back button finishes the activity
 * through one shared listener.
 */
package com.selmerix.union.interact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selmerix.union.R;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.widget.FLActivity;

/**
 * Full-screen view of the picture in extra "intent.photourl"; a tap or back closes it.
 */
public class PhotoViewActivity extends FLActivity {

	private ImageView ivPhoto;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "PhotoViewActivity";
		setContentView(R.layout.activity_photoview);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	@Override
	public void bindListener() {
		// One listener instance serves both views, so closing behaves the same whichever is
		// tapped.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		};
		ivPhoto.setOnClickListener(close);
		btnBack.setOnClickListener(close);
	}

	@Override
	public void ensureUi() {
		// If the extra is null or empty, only the default background is shown, because
		// setImagePicasso returns early.
		AsyncImageUtils.setImagePicasso(mContext, ivPhoto, getExtraString("intent.photourl"),
				R.drawable.default_img_bg);
	}
}
