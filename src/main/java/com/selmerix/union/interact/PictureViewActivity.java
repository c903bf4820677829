/*
 * Shows one picture with its comment list, lets the owner delete it and lets anyone post a reply.
 * onCreate reads the picture id and the display name from the intent, wires the views, and then
 * ensureUi starts the photoLook request. That request's callback builds the list view from the
 * parsed Picture, so a reply can refresh the list only after this has happened. Deletion and
 * replying each use their own callback, and all three requests share the progress indicator.
 */
package com.selmerix.union.interact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.list.PictureViewListView;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.Picture;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.CActivity;

public class PictureViewActivity extends FLActivity {
	private Button btnBack;
	private Button btnDelete;

	int pictureID;
	Picture picture;
	String userName;

	Button btnReply;
	EditText editContent;

	private PullToRefreshListView listviewPictureView;
	private PictureViewListView mPictureViewListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		Intent intent = mActivity.getIntent();
		String id = intent.getStringExtra("id");
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric extra, so the
		// launcher must pass the id as a numeric string such as "42".
		this.pictureID = Integer.valueOf(id);
		this.userName = intent.getStringExtra("name");

		linkUiVar();
		bindListener();
		ensureUi();
	}

	CallBack callbackForPicture = new CallBack() {
		public void onSuccess(String data) {
			Gson gson = new Gson();
			try {
				picture = gson.fromJson(data, Picture.class);
				// The name comes from the intent, not the response, and replaces whatever the JSON
				// held for user_name.
				picture.user_name = userName;
				// Delete appears only when is_owner is exactly 1; in every other case the button
				// keeps the visibility set in the layout.
				if (picture.is_owner == 1) {
					btnDelete.setVisibility(View.VISIBLE);
				}
				// Until this line runs, mPictureViewListView is null, which is why the reply
				// callback checks it before calling refresh.
				mPictureViewListView = new PictureViewListView(
						listviewPictureView, mActivity, picture);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			dismissProgress();

		}

		public void onFailure(String message) {
			super.onFailure(message);
			NotificationsUtil.ToastMessage(mActivity, message);
			dismissProgress();
		}
	};

	CallBack callbackForSubmitReply = new CallBack() {
		public void onSuccess(String data) {
			NotificationsUtil.ToastMessage(mActivity, "评论回复成功");
			// The reply button is disabled on submit, and both outcomes re-enable it so another
			// reply can be sent.
			if (btnReply != null) {
				btnReply.setEnabled(true);
			}
			if (editContent != null) {
				editContent.setText("");
			}
			if (mPictureViewListView != null) {
				mPictureViewListView.refresh();
			}
			dismissProgress();

		}

		public void onFailure(String message) {
			super.onFailure(message);
			NotificationsUtil.ToastMessage(mActivity, message);
			if (btnReply != null) {
				btnReply.setEnabled(true);
			}
			dismissProgress();
		}
	};

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		listviewPictureView = (PullToRefreshListView) findViewById(R.id.listviewPictureView);
		editContent = (EditText) mActivity.findViewById(R.id.editContent);
		btnReply = (Button) findViewById(R.id.btnReply);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion needs confirmation: only the positive button issues delphoto, and its
				// callback closes this screen once the server answers.
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("删除图片会扣除己获得的积分, 确定要删除吗?");
				alert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showProgress();

								new Api(callbackForDelPhoto, mApp)
										.delphoto(pictureID);

							}
						});
				alert.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						});
				alert.show();
			}
		});

		btnReply.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final String content = editContent.getText().toString();
				// Only zero-length text is rejected, and the content is sent as typed, without
				// trimming.
				if (content.isEmpty() || content.length() == 0) {
					((CActivity) mActivity).showMessage("请输入回复内容");
					return;
				}
				// Disabling the button before the request stops a second tap from posting the same
				// reply while the first one is pending.
				btnReply.setEnabled(false);
				showProgress();
				new Api(callbackForSubmitReply, mApp).doReply(pictureID, content);
			}

		});
	}

	CallBack callbackForDelPhoto = new CallBack() {
		public void onSuccess(String data) {
			dismissProgress();
			Gson gson = new Gson();
			MessageResponse message = null;
			try {
				message = gson.fromJson(data, MessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// A body that fails to parse leaves message null, so nothing is shown, and the screen
			// closes either way.
			if (message != null
					&& !TextUtils.isEmpty(message.toString()))
				showMessage(message.toString());

			finish();
		}

		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};

	/**
	 * The progress indicator opened here is closed by callbackForPicture on both success and
	 * failure.
	 */
	@Override
	public void ensureUi() {
		// 显示Loading
		showProgress();
		// 加载信息
		new Api(callbackForPicture, mApp).photoLook(pictureID);

	}

}
