/*
 * Registers a new user from a phone number, a one-time code, a name, an optional second phone and
 * an organisation picked in OrganizeView. On open, ensureUi fills the phone from the "tel" extra
 * and calls is_recommend; the reply shows the second-phone row only when its content is "0". The
 * get-code button calls Api.retrieve with "1" and runs the same countdown as sign-in. The register
 * button checks the fields, copies town and company from OrganizeView and calls Api.signup. A
 * successful signup stores the token under "local.token" and replaces this screen with
 * MainActivity.
 */
package com.selmerix.union.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.MainActivity;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.AuthRetrieveResponse;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.UserResponse;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.OrganizeView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

public class SignupActivity extends FLActivity {
	private EditText editPhone, editValidate, editName, editTel;
	private Button btnGetCode, btnBack, btnRegister;
	private LinearLayout llayoutOrganize;
	LinearLayout llayoutTel;

	/**
	 * Built in linkUiVar around llayoutOrganize and reset there to zero IDs and empty names; the
	 * register handler reads its village and company fields back.
	 */
	OrganizeView mOrganizeView = null;

	/**
	 * Set from mOrganizeView just before each signup call and passed straight to Api.signup.
	 */
	String town, company;
	int town_id, company_id;
	
	// CallBack接口	
	CallBack callbackForIsRecommend = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e("response", response);
			
			Gson gson = new Gson();
			try {
				MessageResponse messageResponse;
				messageResponse = gson.fromJson(response, MessageResponse.class);
				// Content "0" shows the second-phone row and any other value hides it. A null
				// content throws inside the try and is caught, so the row keeps its layout
				// visibility.
				if (messageResponse.content.equals("0")) {
					llayoutTel.setVisibility(View.VISIBLE);
				}else{
					llayoutTel.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		public void onFailure(String message) {

			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};
	// CallBack接口
	

	// CallBack接口
	private UserResponse userResponse;
	/**
	 * Same token handling as sign-in: save under "local.token", open MainActivity, finish this
	 * screen. Malformed JSON only prints the trace.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			dismissProgress();
			Gson gson = new Gson();
			try {
				userResponse = gson.fromJson(response, UserResponse.class);
				mApp.setPreference("local.token", userResponse.token);

				Intent intent = new Intent();
				intent.setClass(mActivity, MainActivity.class);
				startActivity(intent);
				mActivity.finish();
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}
		}

		public void onFailure(String message) {

			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};
	// CallBack接口

	private AuthRetrieveResponse authRetrieveResponse;
	/**
	 * Unlike sign-in, every failure here just shows the server message; there is no special case
	 * for status 500.
	 */
	CallBack callbackForRetrieve = new CallBack() {
		@Override
		public void onSuccess(String response) {
			dismissProgress();
			btnGetCode.setEnabled(true);
			Gson gson = new Gson();
			try {
				authRetrieveResponse = gson.fromJson(response,
						AuthRetrieveResponse.class);
				NotificationsUtil.ToastLongMessage(mContext,
						authRetrieveResponse.message);
				editValidate.requestFocus();
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(String message) {

			super.onFailure(message);

			showMessage(message);
			dismissProgress();
			btnGetCode.setEnabled(true);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signup);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		editPhone = (EditText) findViewById(R.id.editPhone);
		editValidate = (EditText) findViewById(R.id.editValidate);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		editName = (EditText) findViewById(R.id.editName);
		llayoutOrganize = (LinearLayout) findViewById(R.id.llayoutOrganize);
		editTel = (EditText) findViewById(R.id.editTel);
		mOrganizeView = new OrganizeView(llayoutOrganize, mActivity);
		mOrganizeView.upData(0, "", 0, "");
		llayoutTel = (LinearLayout) findViewById(R.id.llayoutTel);
	}

	@Override
	public void bindListener() {
		// Back starts a fresh SigninActivity and finishes this one, so the sign-in screen is
		// rebuilt with empty fields.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SigninActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = editPhone.getText().toString().trim();
				String validate = editValidate.getText().toString().trim();
				String name = editName.getText().toString().trim();
				String tel = editTel.getText().toString().trim();

				// Checks stop at the first failure: empty phone, invalid phone, non-empty second
				// phone rejected by Validate.isMobileNO, empty code, empty name. The second phone
				// may be left blank, and both phone errors show the same text.
				if (phone.length() == 0) {
					showMessage("手机号码不能为空！");
				}
				else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
					showMessage("手机号码不正确！请重新输入");
				}
				else if (tel.length() > 0 && !Validate.isMobileNO(tel)) {
					showMessage("手机号码不正确！请重新输入");
				} else if (validate.length() == 0) {
					showMessage("验证信息不能为空！");
				} else if (name.length() == 0) {
					showMessage("姓名不能为空！");
				} else {

					// getData is called before villageName, companyName, villageID and companyID
					// are copied, so the copied values are whatever OrganizeView holds after that
					// call.
					if (mOrganizeView != null) {
						mOrganizeView.getData();

						town = mOrganizeView.villageName;
						company = mOrganizeView.companyName;
						town_id = mOrganizeView.villageID;
						company_id = mOrganizeView.companyID;
					}

					hideSoftInput(editPhone);
					showProgress("正在注册", "请稍候...");
					new Api(callback).signup(phone, validate, name, tel, town,
							company, town_id, company_id);
				}
			}
		});

		btnGetCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = editPhone.getText().toString().trim();
				if (phone.length() == 0) {
					showMessage("手机号码不能为空");
				} else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
					showMessage("手机号码不正确！请重新输入");
				} else {
					showProgress("正在获取验证码", "请稍候...");
					btnGetCode.setEnabled(false);
					// Passes "1" where sign-in passes "0". The reply goes to callbackForRetrieve,
					// which re-enables the button on both outcomes before msgSent may disable it
					// again.
					new Api(callbackForRetrieve).retrieve(phone, "1");
				}
			}
		});

	}

	@Override
	public void ensureUi() {
		// With no "tel" extra, as when opened from the sign-in Register button, getStringExtra
		// returns null and setText leaves the phone field empty.
		String tel = this.getIntent().getStringExtra("tel");
		editPhone.setText(tel);
		
		// This Api is also given mApp; no progress dialog is shown for the call, and its reply
		// only toggles llayoutTel.
		new Api(callbackForIsRecommend, mApp).is_recommend();
	}

	public void msgSent() {
		// Same 60 s countdown as on sign-in: 1000 ms ticks, truncated seconds, and the button
		// disabled until onFinish re-enables it.
		btnGetCode.setEnabled(false);
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetCode.setText("再次发送(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				btnGetCode.setText("再次发送");
				btnGetCode.setEnabled(true);
			}
		};
		timer.start();
	}

}
