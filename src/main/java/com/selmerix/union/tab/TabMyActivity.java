/*
 * Builds the member's profile tab. On creation it shows the app version and requests the profile;
 * the answer fills the name, the avatar and userId. Three menu rows need userId and go through
 * startWithId, which requests the profile again when it has not arrived yet. The avatar row opens
 * a picture-pick dialog; its callback shows the chosen bitmap at once and then uploads it, with a
 * progress dialog until the upload answers. Sign-out clears the stored token and level and returns
 * to the sign-in screen.
 */
package com.selmerix.union.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.my.AboutusActivity;
import com.selmerix.union.my.AdviseListActivity;
import com.selmerix.union.my.ApplyEmplActivity;
import com.selmerix.union.my.ExamineActivity;
import com.selmerix.union.my.HelpActivity;
import com.selmerix.union.my.InviteFriendActivity;
import com.selmerix.union.my.MyEventSignupListActivity;
import com.selmerix.union.my.MyPictureActivity;
import com.selmerix.union.my.MySkillsListActivity;
import com.selmerix.union.my.NoticeActivity;
import com.selmerix.union.my.PayRecordListActivity;
import com.selmerix.union.my.PointDetailActivity;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.user.SigninActivity;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.utils.PushUtils;
import com.selmerix.union.widget.FLTabActivity;
import com.mslibs.api.CallBack;

/**
 * My tab: the member's avatar and name, one entry per my/* screen, the version and sign-out.
 */
public class TabMyActivity extends FLTabActivity {

	ImageView imageUser;
	TextView textUserName;
	TextView textVersion;
	LinearLayout llayoutAvatar;
	LinearLayout llayoutApply, llayoutPointDetail, llayoutPayRecord, llayoutMyEventSignup,
			llayoutMyPhoto, llayoutMySKills, llayoutInvite, llayoutNotice, llayoutAdvise,
			llayoutExamine, llayoutHelp, llayoutContactUs;
	Button btnSignout;

	/**
	 * The member's id from user/index, the "id" extra of the screens that need one.
	 */
	String userId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "TabMyActivity";
		setContentView(R.layout.activity_tab_my);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		imageUser = (ImageView) findViewById(R.id.imageUser);
		textUserName = (TextView) findViewById(R.id.textUserName);
		textVersion = (TextView) findViewById(R.id.textVersion);
		llayoutAvatar = (LinearLayout) findViewById(R.id.llayoutAvatar);
		llayoutApply = (LinearLayout) findViewById(R.id.llayoutApply);
		llayoutPointDetail = (LinearLayout) findViewById(R.id.llayoutPointDetail);
		llayoutPayRecord = (LinearLayout) findViewById(R.id.llayoutPayRecord);
		llayoutMyEventSignup = (LinearLayout) findViewById(R.id.llayoutMyEventSignup);
		llayoutMyPhoto = (LinearLayout) findViewById(R.id.llayoutMyPhoto);
		llayoutMySKills = (LinearLayout) findViewById(R.id.llayoutMySKills);
		llayoutInvite = (LinearLayout) findViewById(R.id.llayoutInvite);
		llayoutNotice = (LinearLayout) findViewById(R.id.llayoutNotice);
		llayoutAdvise = (LinearLayout) findViewById(R.id.llayoutAdvise);
		llayoutExamine = (LinearLayout) findViewById(R.id.llayoutExamine);
		llayoutHelp = (LinearLayout) findViewById(R.id.llayoutHelp);
		llayoutContactUs = (LinearLayout) findViewById(R.id.llayoutContactUs);
		btnSignout = (Button) findViewById(R.id.btnSignout);
	}

	@Override
	public void bindListener() {
		llayoutAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of the dialog arrives in imageDialogCallback.
				BuildImageDialog(mContext, imageDialogCallback);
			}
		});
		llayoutApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Apply, point detail and skills need the member id, so they go through
				// startWithId.
				startWithId(ApplyEmplActivity.class);
			}
		});
		llayoutPointDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithId(PointDetailActivity.class);
			}
		});
		llayoutMySKills.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithId(MySkillsListActivity.class);
			}
		});
		// These rows open their screen with no extras, so they work even before the profile has
		// loaded.
		bindStart(llayoutPayRecord, PayRecordListActivity.class);
		bindStart(llayoutMyEventSignup, MyEventSignupListActivity.class);
		bindStart(llayoutMyPhoto, MyPictureActivity.class);
		bindStart(llayoutInvite, InviteFriendActivity.class);
		bindStart(llayoutNotice, NoticeActivity.class);
		bindStart(llayoutAdvise, AdviseListActivity.class);
		bindStart(llayoutExamine, ExamineActivity.class);
		bindStart(llayoutHelp, HelpActivity.class);
		bindStart(llayoutContactUs, AboutusActivity.class);

		btnSignout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As MainActivity's sign-out: stop push, forget token and level.
				if (PushUtils.hasBind(getApplicationContext())) {
					// Push is stopped only when the bind flag says it was bound.
					PushManager.stopWork(getApplicationContext());
				}
				mApp.setPreference("local.token", null);
				mApp.setPreference("local.level", null);
				startActivity(new Intent(mActivity, SigninActivity.class));
				// finish() removes this tab, so pressing back from the sign-in screen does not
				// return here.
				finish();
			}
		});
	}

	@Override
	public void ensureUi() {
		textVersion.setText(getVersion());
		// The answer arrives on userCallback; until then userId stays null.
		new Api(userCallback, mApp).getUserInfo();
	}

	private void bindStart(View view, final Class<?> cls) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, cls));
			}
		});
	}

	// These screens read the member's id as a number from extra "id".
	private void startWithId(Class<?> cls) {
		// Before the profile arrives, or after an answer that failed or had no id, a tap shows a
		// wait message and requests the profile again. Nothing reopens the screen afterwards, so
		// the member must tap once more.
		if (TextUtils.isEmpty(userId)) {
			showMessage("正在获取用户信息，请稍候");
			new Api(userCallback, mApp).getUserInfo();
			return;
		}
		Intent intent = new Intent(mActivity, cls);
		// The id is sent as a String extra.
		intent.putExtra("id", userId);
		startActivity(intent);
	}

	CallBack userCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// Malformed JSON is only logged and leaves user null, so the header keeps its previous
			// content and userId stays unset.
			UserInfo user = null;
			try {
				user = new Gson().fromJson(response, UserInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (user != null) {
				// Each answer overwrites userId, and later startWithId taps pass it on.
				userId = user.id;
				textUserName.setText(user.name);
				AsyncImageUtils.setImagePicasso(mContext, imageUser, user.avatar,
						R.drawable.default_img_bg);
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// Failures are only logged after the base handling; userId keeps its previous value.
			Log.e(TAG, "message:" + message);
		}
	};

	/**
	 * The picked picture: response is its path, getExtra() the bitmap shown in the header.
	 */
	CallBack imageDialogCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// The bitmap is shown before the upload starts, and nothing here reverts it if
			// updateAvatar later fails.
			imageUser.setImageBitmap((Bitmap) getExtra());
			showProgress();
			// response is the path of the picked picture, and it is handed as is to updateAvatar.
			new Api(avatarCallback, mApp).updateAvatar(response);
		}
	};

	CallBack avatarCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// Both outcomes dismiss the progress dialog opened in imageDialogCallback.
			dismissProgress();
			showMessage("头像已更新");
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissProgress();
			showMessage(message);
		}
	};
}
