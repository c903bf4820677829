/*
 * Lets the user pay a business with points. onCreate reads the business id, an optional preset
 * point amount and a coupon id from the intent, then ensureUi requests the user info and the
 * business details at once; each callback calls initContent, which fills the screen only when both
 * have arrived. While the user types, the money field is recomputed from the points entered. The
 * pay button checks the amount against the user's balance and sends Api.dopay, and on success
 * passes the order details to PaySuccessActivity and finishes.
 */
package com.selmerix.union.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Business;
import com.selmerix.union.type.PayPointResponse;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

public class PaypointActivity extends FLActivity {
	private EditText editPoint;

	private Button btnBack;
	private Button btnPay;

	private ImageView imageIcon;
	private TextView textName;
	private TextView textPhone;
	private TextView textAddress;
	private TextView textPoint;
	private TextView textMoney;

	private int business_id;
	private PayPointResponse payPointResponse;

	Business mBusiness;
	UserInfo mUserInfo;

	ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_point);

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		// The id extra must be a decimal integer string; it is kept as an int for the business and
		// pay requests.
		business_id = Integer.valueOf(id);
		point = intent.getStringExtra("point");
		coupon_id = intent.getStringExtra("coupon_id");

		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		editPoint = (EditText) findViewById(R.id.editPoint);

		imageIcon = (ImageView) findViewById(R.id.imageIcon);

		textName = (TextView) findViewById(R.id.textName);
		textPhone = (TextView) findViewById(R.id.textPhone);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textPoint = (TextView) findViewById(R.id.textPoint);
		textMoney = (TextView) findViewById(R.id.textMoney);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnPay);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				mActivity.finish();
			}
		});

		editPoint.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
				String money = editPoint.getText().toString().trim();
				int moneyInt = 0;
				if (money.trim().length() == 0) {
					moneyInt = 0;
				} else {
					moneyInt = MsStringUtils.str2int(money);
				}
				// 10 points equal 1 unit of money. For example, 25 shows "2.5", and an empty field or
				// an amount too long for an int shows "0.0".
				double moneyDou = (Math.round(moneyInt * 1)) / 10.0;
				String moneyStr = String.valueOf(moneyDou);
				textMoney.setText(moneyStr);
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				// Disables the button first so another tap cannot send a second payment meanwhile;
				// every early exit below calls paydone to enable it again.
				paying();
				String point = editPoint.getText().toString().trim();

				int amount = 0;
				if (point.trim().length() == 0) {
					amount = 0;
				} else {
					amount = MsStringUtils.str2int(point);
					// mUserInfo is loaded by then, since the scroll view holding this button stays
					// hidden until initContent has both results.
					if (amount > mUserInfo.integration) {
						showMessage("您输入的积分不能大于账户积分余额");
						paydone();
						return;
					}
				}

				// Empty, zero or too long input is rejected without a request.
				if (amount > 0) {
					new Api(callback, mApp).dopay(business_id, amount,
							coupon_id);
				} else {
					showMessage("您输入的合法的金额");
					paydone();
				}
			}
		});
	}

	/**
	 * paying and paydone switch the button between a disabled busy state and its normal label;
	 * they are the only code that changes btnPay's state.
	 */
	private void paying() {
		btnPay.setEnabled(false);
		btnPay.setText("正在处理中");
	}

	private void paydone() {
		btnPay.setText("确认支付");
		btnPay.setEnabled(true);
	}

	/**
	 * Both load callbacks store their result and call initContent; either order of arrival works
	 * because initContent waits until both fields are non-null.
	 */
	CallBack callbackForUserInfo = new CallBack() {
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				mUserInfo = gson.fromJson(response, UserInfo.class);
				initContent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			dismissProgress();
		}

		public void onFailure(String message) {
			super.onFailure(message);
			dismissProgress();
		}
	};

	CallBack callbackForBusinessInfo = new CallBack() {
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				mBusiness = gson.fromJson(response, Business.class);
				initContent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			dismissProgress();
		}

		public void onFailure(String message) {
			super.onFailure(message);
			dismissProgress();
		}
	};

	@Override
	public void ensureUi() {
		scrollView.setVisibility(View.GONE);

		showProgress();
		new Api(callbackForUserInfo, mApp).getUserInfo();

		showProgress();
		new Api(callbackForBusinessInfo, mApp).getBusinessView(business_id);
	}

	/**
	 * Does nothing until mBusiness and mUserInfo are both set, so whichever callback arrives first
	 * returns without changing the view.
	 */
	public void initContent() {
		if (mBusiness != null && mUserInfo != null) {

			textPoint.setText(mUserInfo.integration + "");
			AsyncImageUtils.setImagePicasso(mContext, imageIcon,
					mBusiness.cover, R.drawable.default_img_bg);

			textName.setText(mBusiness.name);
			textAddress.setText(mBusiness.address);
			textPhone.setText(mBusiness.tel);
			scrollView.setVisibility(View.VISIBLE);

			// a preset point amount from the intent is shown and locked
			if (TextUtils.isEmpty(point) || ("0".equals(point))) {
				editPoint.setText("");
				return;
			}

			editPoint.setText(point);
			editPoint.setEnabled(false);
		}
	}

	/**
	 * Preset points from the intent; null or "0" leaves the field empty and editable.
	 */
	String point;
	/**
	 * Sent with the pay request; onCreate replaces the "0" default with the intent's coupon_id
	 * extra, which is null when that extra is absent.
	 */
	String coupon_id = "0";

	/**
	 * Pay response handler. The money and points passed on are read from the on-screen fields when
	 * the response arrives, not from the response.
	 */
	CallBack callback = new CallBack() {
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				payPointResponse = gson.fromJson(response,
						PayPointResponse.class);
				String no = payPointResponse.no;
				String time = payPointResponse.create_time;
				String money = textMoney.getText().toString().trim();
				String pointPay = editPoint.getText().toString().trim();
				
				Intent intent = new Intent();
				intent.putExtra("business_id", mBusiness.id);
				intent.putExtra("order_id", payPointResponse.id);
				intent.putExtra("user_id", mUserInfo.id);
				intent.putExtra("name", mBusiness.name);
				
				intent.putExtra("pointPay", pointPay);
				intent.putExtra("money", money);
				intent.putExtra("no", no);
				intent.putExtra("time", time);

				// Finishing here removes the pay screen, so going back from PaySuccessActivity
				// does not return to it.
				intent.setClass(mActivity, PaySuccessActivity.class);
				startActivity(intent);
				mActivity.finish();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				// The payment has gone through, so the pay button stays disabled.
				showMessage("收到了错误的格式");
			}
		}

		public void onFailure(String message) {
			super.onFailure(message);
			// A failed payment enables the button again so the user can retry.
			paydone();
			showMessage(message);
		}
	};
}
