/*
 * Lets the user pick a picture, describe it in at least five characters and submit both for the
 * activity whose id arrived in the launching intent. onCreate links the views, binds the listeners
 * and then reads the id. The image dialog callback stores the chosen bitmap and its path, and the
 * submit button later sends that path through Api.doPhotoShare. The reply is parsed as a
 * MessageResponse, shown if it is non-empty, and the screen closes. A failure shows an alert and
 * leaves the screen open.
 */
package com.selmerix.union.interact;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

public class PictureShareActivity extends FLActivity {

	private ImageView imageSub;
	private Button btnBack;
	private Button btnSub;
	private LinearLayout llayoutGetPhoto;
	private EditText editContent;

	/**
	 * Stays null until the image dialog reports a pick, so submitting without choosing a picture
	 * passes a null path to doPhotoShare.
	 */
	private String imagePath = null;
	private String activity_id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_share);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		imageSub = (ImageView) findViewById(R.id.imageSub);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSub = (Button) findViewById(R.id.btnSub);
		llayoutGetPhoto = (LinearLayout) findViewById(R.id.llayoutGetPhoto);
		editContent = (EditText) findViewById(R.id.editContent);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editContent.getText().toString().trim();
				// The length is measured on the trimmed text in UTF-16 chars, so "abcd" with
				// surrounding spaces is rejected and "abcde" passes.
				if (TextUtils.isEmpty(content) || content.length() < 5) {
					showAlert("请输入对图片的描述内容(至少5个字)");
					return;
				}
				showProgress();
				new Api(callback, mApp).doPhotoShare(activity_id, content,
						imagePath);
			}
		});

		llayoutGetPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuildImageDialog(mContext, imageDialogCallback);
			}
		});
	}

	@Override
	public void ensureUi() {
		activity_id = getIntent().getStringExtra("id");
	}

	CallBack imageDialogCallback = new CallBack() {
		public void onSuccess(String data) {
			// The dialog returns the bitmap through getExtra and the file path as data, so the
			// preview and the uploaded path always come from the same pick.
			Bitmap bmp = (Bitmap) getExtra();
			imageSub.setImageBitmap(bmp);
			imagePath = data;
		}
	};

	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String data) {
			dismissProgress();
			Gson gson = new Gson();
			MessageResponse message = null;
			// A malformed body is only logged, so message stays null and nothing is shown, but the
			// screen still closes below.
			try {
				message = gson.fromJson(data, MessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (message != null
					&& !TextUtils.isEmpty(message.toString()))
				showMessage(message.toString());

			finish();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissProgress();
			showAlert(message);
		}
	};

}
