/*
 * Signs a user in with a phone number and a one-time code fetched from the server. The get-code
 * button checks the phone, disables itself and calls Api.retrieve with "0". callbackForRetrieve
 * then either starts the 60-second resend countdown or, on a 500 status, offers to open
 * SignupActivity with the phone passed as the "tel" extra. The login button checks both fields and
 * calls Api.signin. callback stores the returned token under "local.token" and replaces this
 * screen with MainActivity.
 */
package com.selmerix.union.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.MainActivity;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.AuthRetrieveResponse;
import com.selmerix.union.type.UserResponse;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

public class SigninActivity extends FLActivity {
	private EditText editPhone, editValidate;
	private Button btnGetCode, btnLogin, btnRegister;

	// CallBack接口
	private UserResponse userResponse;
	/**
	 * Handles the sign-in reply: the token is saved before MainActivity starts, and finishing this
	 * activity removes it from the back stack. If the body is not valid JSON, only the stack trace
	 * is printed and the user stays here with the progress dialog already dismissed.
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
	 * Handles the code request reply. On success the button is re-enabled, and msgSent then
	 * disables it again for the countdown, while focus moves to the code field.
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
				
				NotificationsUtil
						.ToastLongMessage(mContext, authRetrieveResponse.message);
				editValidate.requestFocus();
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(String message) {

			super.onFailure(message);

			dismissProgress();
			btnGetCode.setEnabled(true);
			System.out.println("this.getCode()------" + this.getCode());
			// A 500 status does not show the server message; instead a dialog offers to go to
			// registration. Any other failure code shows the message as received.
			if (this.getCode() == 500) {
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
						.setTitle("注册")
						.setMessage("您还未注册，请先注册")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										Intent intent = new Intent();
										intent.setClass(mActivity,
												SignupActivity.class);
										// The trimmed phone travels as the "tel" extra, which
										// SignupActivity.ensureUi copies into its phone field.
										// This activity is not finished, so it stays beneath the
										// sign-up screen.
										intent.putExtra("tel", editPhone.getText()
												.toString().trim());
										startActivity(intent);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog and leaves the phone and code
									// fields as they are.
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).create();// 创建对话框

				alertDialog.show();// 显示对话框

			} else {
				showMessage(message);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signin);
		// linkUiVar must run before bindListener, because the listeners are attached to the views
		// it looks up.
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		editPhone = (EditText) findViewById(R.id.editPhone);
		editValidate = (EditText) findViewById(R.id.editValidate);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
	}

	@Override
	public void bindListener() {
		// Opens SignupActivity without the "tel" extra and finishes this screen, unlike the 500
		// dialog path, which keeps it open.
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SignupActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = editPhone.getText().toString().trim();
				String validate = editValidate.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty phone, phone rejected
				// by Validate.isMobileNO, then empty code.
				if (phone.length() == 0) {
					showMessage("手机号码不能为空！");
				} else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
					showMessage("手机号码不正确！请重新输入");
				} else if (validate.length() == 0) {
					showMessage("验证信息不能为空！");
				} else {
					// Only a request that passes every check hides the keyboard and shows
					// progress, which callback dismisses on both success and failure.
					hideSoftInput(editPhone);
					showProgress("正在登录", "请稍候...");
					new Api(callback).signin(phone, validate);
				}
			}
		});

		btnGetCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = editPhone.getText().toString().trim();
				if (phone.length() == 0) {
					showMessage("手机号码不能为空");
				}
				else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
					showMessage("手机号码不正确！请重新输入");
				}
				 else {
					showProgress("正在获取验证码", "请稍候...");
					// Disabling the button before the request blocks repeated taps while it is
					// pending; both branches of callbackForRetrieve re-enable it.
					btnGetCode.setEnabled(false);
					new Api(callbackForRetrieve).retrieve(phone, "0");
				}
			}

		});

	}

	@Override
	public void ensureUi() {
	}
	
	public void msgSent() {
		// Runs for 60 s with a tick every 1000 ms. Integer division truncates, so 59500 ms left
		// shows 59. The button stays disabled until onFinish restores the label and re-enables it.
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
