/*
 * Shows the result of a points payment, or the rating form alone, depending on the intent's "type"
 * extra, and lets the user rate the business from one to five with an optional comment. The caller
 * supplies every value as intent extras; ensureUi writes them into the views and keeps the
 * business and order ids for the rating request. The five rate buttons share one listener that
 * sets scoreInt and selects each button up to the one pressed. Submitting calls Api.doRate, and on
 * success the submit button is hidden, a tip is shown and a "pay.update" broadcast tells listening
 * screens to refresh.
 */
package com.selmerix.union.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

public class PaySuccessActivity extends FLActivity {
	private Button btnBack;
	private Button btnRate1;
	private Button btnRate2;
	private Button btnRate3;
	private Button btnRate4;
	private Button btnRate5;
	private Button btnSub;
	private EditText editContent;
	LinearLayout llayoutAfter;
	LinearLayout llayoutInfo;
	ScrollView mScrollView;

	TextView textMoney;
	private TextView textDesc;
	private TextView textNo;
	private TextView textTime;
	private TextView textTitle;

	private String business_id;
	private String user_id;
	private String order_id;

	/**
	 * Chosen rating from 1 to 5; 0 means none picked yet and blocks submission.
	 */
	private int scoreInt = 0;

	private TextView textSubTips;

	/**
	 * Handles the doRate response. After success the submit button is gone, so the same rating
	 * cannot be sent again from this screen.
	 */
	CallBack callback = new CallBack() {
		public void onSuccess(String response) {
			btnSub.setVisibility(View.GONE);
			textSubTips.setVisibility(View.VISIBLE);
			Intent intent = new Intent("pay.update");
			sendBroadcast(intent);
		}

		// On failure the submit button stays visible so the user can retry, and the failure
		// message is shown.
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		textDesc = (TextView) findViewById(R.id.textDesc);
		textTime = (TextView) findViewById(R.id.textTime);
		textNo = (TextView) findViewById(R.id.textNo);
		textSubTips = (TextView) findViewById(R.id.textSubTips);

		editContent = (EditText) findViewById(R.id.editContent);
		btnSub = (Button) findViewById(R.id.btnSub);

		btnBack = (Button) findViewById(R.id.btnBack);

		btnRate1 = (Button) findViewById(R.id.btnRate1);
		btnRate2 = (Button) findViewById(R.id.btnRate2);
		btnRate3 = (Button) findViewById(R.id.btnRate3);
		btnRate4 = (Button) findViewById(R.id.btnRate4);
		btnRate5 = (Button) findViewById(R.id.btnRate5);

		llayoutInfo = (LinearLayout) findViewById(R.id.llayoutInfo);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);

		textTitle = (TextView) findViewById(R.id.textTitle);

		textMoney = (TextView) findViewById(R.id.textMoney);
		llayoutAfter = (LinearLayout) findViewById(R.id.llayoutAfter);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				mActivity.finish();
			}
		});

		llayoutAfter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				mActivity.finish();
			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				String content = editContent.getText().toString();
				// business_id arrives as a string extra and is parsed to an int here, before the
				// score is checked.
				int idInt = Integer.valueOf(business_id);
				if (scoreInt == 0) {
					showMessage("请评论商家！");
				} else {
					new Api(callback, mApp).doRate(idInt, scoreInt, content,
							order_id);
				}
			}
		});

		// Selection fills from the left like stars: pressing btnRate3 sets scoreInt to 3, selects
		// buttons 1 to 3 and clears 4 and 5.
		View.OnClickListener btnRateOCL = new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnRate1:
					scoreInt = 1;
					btnRate1.setSelected(true);
					btnRate2.setSelected(false);
					btnRate3.setSelected(false);
					btnRate4.setSelected(false);
					btnRate5.setSelected(false);
					break;
				case R.id.btnRate2:
					scoreInt = 2;
					btnRate1.setSelected(true);
					btnRate2.setSelected(true);
					btnRate3.setSelected(false);
					btnRate4.setSelected(false);
					btnRate5.setSelected(false);
					break;
				case R.id.btnRate3:
					scoreInt = 3;
					btnRate1.setSelected(true);
					btnRate2.setSelected(true);
					btnRate3.setSelected(true);
					btnRate4.setSelected(false);
					btnRate5.setSelected(false);
					break;
				case R.id.btnRate4:
					scoreInt = 4;
					btnRate1.setSelected(true);
					btnRate2.setSelected(true);
					btnRate3.setSelected(true);
					btnRate4.setSelected(true);
					btnRate5.setSelected(false);
					break;
				case R.id.btnRate5:
					scoreInt = 5;
					btnRate1.setSelected(true);
					btnRate2.setSelected(true);
					btnRate3.setSelected(true);
					btnRate4.setSelected(true);
					btnRate5.setSelected(true);
					break;
				default:
					break;
				}
			}
		};
		btnRate1.setOnClickListener(btnRateOCL);
		btnRate2.setOnClickListener(btnRateOCL);
		btnRate3.setOnClickListener(btnRateOCL);
		btnRate4.setOnClickListener(btnRateOCL);
		btnRate5.setOnClickListener(btnRateOCL);
	}

	@Override
	public void ensureUi() {
		// Hidden while the views are filled and shown again at the end, so half-filled content is
		// not displayed.
		mScrollView.setVisibility(View.GONE);

		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		String no = intent.getStringExtra("no");
		String time = intent.getStringExtra("time");
		String money = intent.getStringExtra("money");
		String pointPay = intent.getStringExtra("pointPay");
		String name = intent.getStringExtra("name");

		business_id = intent.getStringExtra("business_id");
		user_id = intent.getStringExtra("user_id");
		order_id = intent.getStringExtra("order_id");

		System.out.println(pointPay);

		textNo.setText(no);

		// Any nonzero type shows the rating form only, with the business name as the description
		// and the payment amount and info block hidden.
		if (type != 0) {
			textTitle.setText("商家评论");

			textDesc.setText(name);
			textMoney.setVisibility(View.GONE);
			llayoutInfo.setVisibility(View.GONE);
		} else {
			textTitle.setText("支付完成");

			// Keeps only the text before the first space of the time extra.
			String[] times = time.split(" ");
			textTime.setText(times[0]);
			textDesc.setText("成功给“" + name + "”支付" + pointPay + "积分，可以抵用的金额");
			textMoney.setText(money + "元");
			llayoutInfo.setVisibility(View.VISIBLE);
		}

		mScrollView.setVisibility(View.VISIBLE);
	}
}
