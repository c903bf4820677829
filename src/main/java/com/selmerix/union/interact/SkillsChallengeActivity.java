/*
 * Collects an applicant's details for a skills challenge and submits them. ensureUi fills the
 * header from the intent extras (title, description with images, status and applicant name),
 * parses the numeric id and requests the current user's profile. When the profile arrives, initUI
 * fills name, phone and place and builds the OrganizeView for town and company, but only once. The
 * own/other toggle refills or clears those fields, while the sex toggle and the type field each
 * hold 1 or 2. Submit checks the fields in a fixed order and shows the first message that applies.
 * On success it opens SkillsViewActivity for the same id and closes this screen.
 */
package com.selmerix.union.interact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.utils.spanUtils;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.MyImageGetter;
import com.selmerix.union.widget.OrganizeView;
import com.mslibs.api.CallBack;

public class SkillsChallengeActivity extends FLActivity {

	private Button btnBack;
	private Button btnOwn;
	private Button btnOther;
	private Button btnMale;
	private Button btnFemale;
	private Button btnSub;
	private EditText editName;
	private EditText editAge;
	private EditText editPlace;
	private EditText editPhone;
	private EditText editWords;
	private TextView textName;
	private TextView textDesc;
	private TextView textType;
	private TextView textApplicant;
	/**
	 * 1 means applying for oneself and 2 for someone else; it is set only by the own/other buttons
	 * and sent as the challenge type.
	 */
	private int type = 1;
	/**
	 * 1 is male and 2 is female, matching the male button that linkUiVar selects at start.
	 */
	private int sex = 1;
	String id;
	LinearLayout llayoutOrganize;
	/**
	 * Null until the profile request succeeds, and submit does nothing while it is null.
	 */
	OrganizeView mOrganizeView;
	private int idInt;// 传递的id
	protected UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skills_challenge);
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
		editAge = (EditText) findViewById(R.id.editAge);
		llayoutOrganize = (LinearLayout) findViewById(R.id.llayoutOrganize);
		editPlace = (EditText) findViewById(R.id.editPlace);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editWords = (EditText) findViewById(R.id.editWords);
		textName = (TextView) findViewById(R.id.textName);
		textDesc = (TextView) findViewById(R.id.textDesc);
		textType = (TextView) findViewById(R.id.textType);
		textApplicant = (TextView) findViewById(R.id.textApplicant);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		// 自己
		btnOwn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnOwn.setSelected(true);
				btnOther.setSelected(false);
				SkillsChallengeActivity.this.type = 1;
				initUI();
			}
		});

		// 他人
		btnOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnOwn.setSelected(false);
				btnOther.setSelected(true);
				SkillsChallengeActivity.this.type = 2;
				clearUI();
			}
		});

		// 男
		btnMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnMale.setSelected(true);
				btnFemale.setSelected(false);
				SkillsChallengeActivity.this.sex = 1;
			}
		});

		// 女
		btnFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMale.setSelected(false);
				btnFemale.setSelected(true);
				SkillsChallengeActivity.this.sex = 2;
			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The organization view is built once the profile has come; till then submit does nothing.
				if (mOrganizeView == null) {
					return;
				}
				// companyName and villageName are read right after this call, so getData runs
				// first on every submit.
				mOrganizeView.getData();
				String name = editName.getText().toString().trim();
				String age = editAge.getText().toString().trim();
				String company = mOrganizeView.companyName;
				String cun = mOrganizeView.villageName;
				String address = editPlace.getText().toString().trim();
				String phone = editPhone.getText().toString().trim();
				String message = editWords.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					showMessage("请输入姓名！");
				} else if (TextUtils.isEmpty(age)) {
					showMessage("请输入年龄！");
				} else {
					// Integer.valueOf throws NumberFormatException for text such as "12a"; only
					// ages above 100 are rejected here, so 0 and 100 both pass.
					int ageInt = Integer.valueOf(age);
					if (ageInt > 100) {
						showMessage("请输入正确的年龄！");
					} else if (TextUtils.isEmpty(company)) {
						showMessage("请输入单位！");
					} else if (TextUtils.isEmpty(address)) {
						showMessage("请输入籍贯！");
					} else if (TextUtils.isEmpty(cun)) {
						showMessage("请输入村镇！");
					} else if (TextUtils.isEmpty(phone)) {
						showMessage("请输入手机号码！");
					} else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
						showMessage("手机号码不正确！请重新输入");
					} else {
						// Sends the integer id parsed in ensureUi and the parsed age, together
						// with the current type and sex values.
						new Api(callback, mApp).doSkillChallenge(idInt, type,
								name, sex, ageInt, company, cun, phone,
								address, message);
					}

				}
			}
		});

	}

	@Override
	public void ensureUi() {
		// 初始
		Intent intent = mActivity.getIntent();
		String title = intent.getStringExtra("title");
		String name = intent.getStringExtra("name");
		String content = intent.getStringExtra("content");
		String status = intent.getStringExtra("status");
		id = intent.getStringExtra("id");
		// Parsed once here so that submit can pass an int; a missing or non-numeric id throws
		// NumberFormatException while the screen starts.
		idInt = Integer.valueOf(id);
		System.out.println(id);
		textName.setText(title);
		MyImageGetter mImageGetter = new MyImageGetter(mContext, textDesc);
		Spanned s = spanUtils.getImageSpan(mActivity, mImageGetter, content);
		textDesc.setText(s);
		// A status other than "0", "1" or "2" leaves textType with its layout text.
		if ("0".equals(status)) {
			textType.setText("未审核");
		} else if ("1".equals(status)) {
			textType.setText("未通过");
		} else if ("2".equals(status)) {
			textType.setText("已认证");
		}
		textApplicant.setText(name);
		// The profile is fetched on every start, and nothing can be submitted until its callback
		// has built mOrganizeView.
		new Api(callbackForUserInfo, mApp).getUserInfo();
	}

	CallBack callbackForUserInfo = new CallBack() {

		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			System.out.println("user");
			try {
				userInfo = gson.fromJson(data, UserInfo.class);
				// initUI runs inside the try block, so the form is filled only when parsing
				// succeeded.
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

	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String data) {
			// The next screen receives the original string id, not idInt.
			showMessage("申请挑战成功！");
			Intent intent = new Intent(mActivity, SkillsViewActivity.class);
			intent.putExtra("id", id);
			mActivity.startActivity(intent);
			mActivity.finish();
		}

		@Override
		public void onFailure(String message) {
			// A failure only shows the message, and the entered data stays in place for another
			// try.
			super.onFailure(message);
			showMessage(message);
		}
	};

	/**
	 * Also runs when switching back to own: it restores the profile values into the edit fields
	 * and locks the phone field, while the OrganizeView is created only on the first call so that
	 * later calls keep the user's organisation choice.
	 */
	public void initUI() {
		if(userInfo!=null){
			// 性别1是男2是女 男
			if (sex == 1) {
				Log.e(TAG, "male");
				btnMale.setSelected(true);
				btnFemale.setSelected(false);
			} else {
				btnMale.setSelected(false);
				btnFemale.setSelected(true);
			}
			if (mOrganizeView == null) {
				mOrganizeView = new OrganizeView(llayoutOrganize, mActivity);
				mOrganizeView.upData(userInfo.town_id, userInfo.town, userInfo.company_id,
						userInfo.company);

			}
			editName.setText(userInfo.name);
			editPhone.setText(userInfo.tel);
			editPlace.setText(userInfo.native_place);
			// The phone is fixed to the profile number when applying for oneself; clearUI unlocks
			// it so another person's number can be entered.
			editPhone.setEnabled(false);
		}
	}

	/**
	 * Clears only name, phone and place; age, words and the organisation view keep their values
	 * when switching to another person.
	 */
	public void clearUI() {
		editName.setText("");
		editPhone.setText("");
		editPlace.setText("");
		editPhone.setEnabled(true);
	}
}
