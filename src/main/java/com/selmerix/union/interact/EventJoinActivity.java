/*
 * Lets a user sign up for an event. When the screen opens it fetches the user's profile and fills
 * the form from it, and a pair of toggle buttons switches between that profile and a blank form
 * for entering someone else. Another pair picks sex, and tapping the date text opens a picker that
 * writes a yyyy-MM-dd string. On submit the name must be non-empty and the date must give an age
 * of 0 to 100; the event id from the launching intent, the two toggle codes, the age and the
 * trimmed fields then go to the apply request. Success closes the screen, and failure keeps it
 * open with the message.
 */
package com.selmerix.union.interact;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventJoinActivity extends FLActivity {
	private Button btnBack;
	private Button btnSub;
	private Button btnOwn;
	private Button btnOther;
	private Button btnMale;
	private Button btnFemale;

	private EditText editName;
	private EditText editCompany;
	private EditText editCun;
	private EditText editAddress;
	private EditText editPhone;
	private EditText editWords;
	TextView textDate;

	String activity_id;
	private UserInfo info;
	private UserInfo userInfo;
	/**
	 * The defaults match the buttons preselected in linkUiVar, so submitting without touching
	 * either toggle sends type 1 and sex 1. Type stays 1 while btnOwn shows the profile and
	 * becomes 2 after btnOther clears the form.
	 */
	private int type = 1;
	private int sex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_join);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSub = (Button) findViewById(R.id.btnSub);
		btnOwn = (Button) findViewById(R.id.btnOwn);
		btnOwn.setSelected(true);
		btnOther = (Button) findViewById(R.id.btnOther);

		btnMale = (Button) findViewById(R.id.btnMale);
		btnMale.setSelected(true);
		btnFemale = (Button) findViewById(R.id.btnFemale);

		editName = (EditText) findViewById(R.id.editName);
		textDate = (TextView) findViewById(R.id.textDate);
		editCompany = (EditText) findViewById(R.id.editCompany);
		editCun = (EditText) findViewById(R.id.editCun);
		editAddress = (EditText) findViewById(R.id.editAddress);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editWords = (EditText) findViewById(R.id.editWords);

	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		btnOwn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initUI reads userInfo, so the tap does nothing until the profile request has
				// succeeded.
				if (userInfo == null) {
					return;
				}
				btnOwn.setSelected(true);
				btnOther.setSelected(false);
				initUI();
				type = 1;
			}
		});
		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnOwn.setSelected(false);
				btnOther.setSelected(true);
				// Clearing also re-enables the phone field, which initUI locks while the profile
				// is shown.
				cleanUI();
				type = 2;
			}
		});

		btnMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMale.setSelected(true);
				btnFemale.setSelected(false);
				sex = 1;
			}
		});
		btnFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMale.setSelected(false);
				btnFemale.setSelected(true);
				sex = 2;
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				activity_id = intent.getStringExtra("id");
				// The launching intent must carry the event id as a numeric string under "id",
				// because Integer.valueOf throws on a missing or non-numeric value.
				int act_id = Integer.valueOf(activity_id);

				// sex: 男 用1，女 用2
				String name = editName.getText().toString().trim();
				String company = editCompany.getText().toString().trim();
				String cun = editCun.getText().toString().trim();
				String address = editAddress.getText().toString().trim();
				String phone = editPhone.getText().toString().trim();
				String words = editWords.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					showMessage("姓名不能为空！");
				} else {
					// StrToDate gives null for text that does not match yyyy-MM-dd, including the
					// empty field after cleanUI, so the user is told and the picker opens.
					Date bDate = StrToDate(textDate.getText().toString().trim());
					if (bDate==null) {
						showMessage("请输入正确的年龄！");
						showDatePickerDialog();
						return;
					}
					Date nDate = new Date(System.currentTimeMillis());
					// Only calendar years are compared, both counted from 1900 by Date.getYear. A
					// birth year 30 years before the current year gives 30 whether or not the
					// birthday has passed.
					int ageInt = nDate.getYear()-bDate.getYear();
					Log.e("setOnClickListener", "ageInt:"+ageInt);
					// Accepted ages run from 0 to 100 inclusive; a future birth year gives a
					// negative value and reopens the picker.
					if (ageInt>100 || ageInt<0) {
						showMessage("请输入正确的年龄！");
						showDatePickerDialog();
						return;
					}
					// The progress indicator stays up until callback dismisses it on either
					// outcome.
					showProgress();
					new Api(callback, mApp).doApply(act_id, type, name, sex, ageInt, address, company,
							cun, phone, words);
				}

			}
		});
		textDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
	}
	/**
	 * Handles the apply response: success closes the screen, while failure leaves the form as it
	 * is so the user can submit again.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			showMessage("报名成功,请等待审核!");
			dismissProgress();
			mActivity.finish();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};

	@Override
	public void ensureUi() {
		// The progress shown here is dismissed by callbackForUserInfo on success, on bad JSON and
		// on failure.
		showProgress();
		new Api(callbackForUserInfo, mApp).getUserInfo();
	}

	CallBack callbackForUserInfo = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			System.out.println("user");

			try {
				// If the response is not valid JSON, userInfo stays null and btnOwn taps are
				// ignored, leaving the form empty.
				userInfo = gson.fromJson(response, UserInfo.class);
				initUI();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				showMessage("收到了错误的格式");
			}
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};

	/**
	 * Fills the form from userInfo and locks the phone field, so the submitted phone is the
	 * profile's number; callers must make sure userInfo is set first.
	 */
	public void initUI() {
		editName.setText(userInfo.name);
		textDate.setText(userInfo.birthday);
		editCompany.setText(userInfo.company);
		editCun.setText(userInfo.town);
		editAddress.setText(userInfo.native_place);
		editPhone.setText(userInfo.tel);
		editPhone.setEnabled(false);
	}

	public void cleanUI() {
		editName.setText("");
		textDate.setText("");
		editCompany.setText("");
		editCun.setText("");
		editAddress.setText("");
		editPhone.setText("");
		editPhone.setEnabled(true);
	}

	public void showDatePickerDialog() {

		Calendar calendar = Calendar.getInstance();
		try {
			// A stored "0000-00-00" date is skipped so the picker starts on today. Other text that
			// does not parse makes StrToDate return null, setTime then throws, and the catch
			// leaves today as the start date as well.
			if (!"0000-00-00".equalsIgnoreCase(textDate.getText().toString())) {
				Date mDate = StrToDate(textDate.getText().toString());
				calendar.setTime(mDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatePickerDialog dpDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// The picker's month is zero-based, so 1 is added, and months below 10 get
						// a leading zero. The day is not padded, so month index 2 and day 5 give
						// Y-03-5, which StrToDate still parses.
						if (month + 1 < 10) {
							textDate.setText(year
									+ "-0" + (month + 1) + "-" + dayOfMonth );
						} else {
							textDate.setText(year
									+ "-" + (month + 1) + "-" + dayOfMonth );
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dpDialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date StrToDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date =null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
