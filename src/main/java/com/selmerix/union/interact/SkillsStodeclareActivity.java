/*
 * Runs a form for declaring a skill, either for the signed-in user (type 1) or for someone else
 * (type 2). onCreate looks up the views, wires the listeners, then starts two independent
 * requests: one for the user's profile and one for the skill categories. The profile callback
 * fills the name, phone and native place fields and builds the organization picker, and the
 * category callback fills the spinner. The toggle buttons keep the type and sex fields in step
 * with their selected state. Submit checks the fields in a fixed order, shows the first failing
 * message, and otherwise sends everything through applySkills, whose success callback closes the
 * screen.
 */
package com.selmerix.union.interact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.SkillsType;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.OrganizeView;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SkillsStodeclareActivity extends FLActivity {

	private Button btnBack;
	private Button btnSub;
	private Button btnOwn;
	private Button btnOther;
	private Button btnMale;
	private Button btnFemale;

	private EditText editName;
	private EditText editAge;
	private EditText editPlace;
	private EditText editPhone;
	private EditText editEducation;
	private EditText editDesc;
	private EditText editSkillname;

	private Spinner spinner;

	// 1 = declaring for oneself, 2 = declaring for someone else
	private int type = 1;
	/**
	 * Holds 1 for male and 2 for female; it is set by the gender buttons and sent as is to
	 * applySkills.
	 */
	private int sex = 1;
	/**
	 * Holds the id of the spinner's selected category; it stays 0 until a category is selected.
	 */
	int category_id = 0;
	/**
	 * Stays null until the category request parses; spinner positions index straight into this
	 * list because the adapter is built from it in the same order.
	 */
	ArrayList<SkillsType> items = null;
	/**
	 * Holds the title of the category currently selected in the spinner.
	 */
	String skillType;
	HashMap<String, String> map = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before linkUiVar, because every findViewById there searches it.
		setContentView(R.layout.activity_skillstodeclare);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSub = (Button) findViewById(R.id.btnSub);
		btnOwn = (Button) findViewById(R.id.btnOwn);
		// Starts selected to match the initial type of 1.
		btnOwn.setSelected(true);
		btnOther = (Button) findViewById(R.id.btnOther);
		btnMale = (Button) findViewById(R.id.btnMale);
		// Starts selected to match the initial sex of 1.
		btnMale.setSelected(true);
		btnFemale = (Button) findViewById(R.id.btnFemale);

		editName = (EditText) findViewById(R.id.editName);
		editAge = (EditText) findViewById(R.id.editAge);
		// Stays empty here; initUI builds the OrganizeView inside it once the profile arrives.
		llayoutOrganize = (LinearLayout) findViewById(R.id.llayoutOrganize);
		editPlace = (EditText) findViewById(R.id.editPlace);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editEducation = (EditText) findViewById(R.id.editEducation);
		editDesc = (EditText) findViewById(R.id.editDesc);
		editSkillname = (EditText) findViewById(R.id.editSkillname);

		spinner = (Spinner) findViewById(R.id.spinner);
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
				btnOwn.setSelected(true);
				btnOther.setSelected(false);
				type = 1;
				// Refills the fields from the loaded profile; if the profile has not arrived yet,
				// initUI does nothing.
				initUI();
			}
		});
		btnOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnOwn.setSelected(false);
				btnOther.setSelected(true);
				type = 2; 
				// Empties name, phone and place and unlocks the phone field; age, organization and
				// skill fields keep their contents.
				clearUI();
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

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				skillType = items.get(position).title.toString();
				String id = items.get(position).id;
				// The id arrives as a string and is parsed here, so an id of "7" gives category_id
				// 7.
				category_id = Integer.valueOf(id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getData must run before companyName and villageName are read. mOrganizeView
				// exists only once initUI has run with a loaded profile; till then submit does nothing.
				if (mOrganizeView == null) {
					return;
				}
				mOrganizeView.getData();
				String name = editName.getText().toString().trim();
				String age = editAge.getText().toString().trim();
				String company = mOrganizeView.companyName;
				String cun = mOrganizeView.villageName;
				String place = editPlace.getText().toString().trim();
				String phone = editPhone.getText().toString().trim();
				String education = editEducation.getText().toString().trim();
				String desc = editDesc.getText().toString().trim();
				String skillName = editSkillname.getText().toString().trim();

				// Only the first failing check shows its message and nothing is sent. For example,
				// an age of "100" passes while "101" is rejected.
				if (TextUtils.isEmpty(name)) {
					showMessage("请输入姓名！");
				} else if (TextUtils.isEmpty(age)) {
					showMessage("请输入年龄！");
				} else if (Integer.valueOf(age) > 100) {
					showMessage("请输入正确的年龄！");
				} else if (TextUtils.isEmpty(company)) {
					showMessage("请输入单位！");
				} else if (TextUtils.isEmpty(place)) {
					showMessage("请输入籍贯！");
				} else if (TextUtils.isEmpty(cun)) {
					showMessage("请输入村镇！");
				} else if (phone.length() == 0) {
					showMessage("手机号码不能为空！");
				} else if (phone.length() > 0 && !Validate.isMobileNO(phone)) {
					showMessage("手机号码不正确！请重新输入");
				} else if (TextUtils.isEmpty(skillName)) {
					showMessage("请输入技能信息！");
				} else if (TextUtils.isEmpty(desc)) {
					showMessage("请输入技能描述！");
				} else {
					Iterator iter = map.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
						String value = map.get(key);
						if (skillType.equals(value)) {
							category_id = Integer.valueOf(key);
							showMessage(key);
							break;
						}
					}
					// Age is sent as an int parsed from the field; type and sex carry whatever the
					// toggles last set.
					new Api(callback, mApp).applySkills(type, category_id,
							name, sex, Integer.valueOf(age), place, company,
							cun, phone, skillName, education, desc);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		// The two requests are not ordered against each other, so either callback may run first.
		new Api(callbackForUserInfo, mApp).getUserInfo();

		new Api(callbackForSkillsType, mApp).getSkillsType();

	}

	OrganizeView mOrganizeView;
	LinearLayout llayoutOrganize;
	protected UserInfo userInfo;
	CallBack callbackForUserInfo = new CallBack() {

		public void onSuccess(String response) {
			Gson gson = new Gson();
			System.out.println("user");
			try {
				userInfo = gson.fromJson(response, UserInfo.class);
				// initUI runs only after userInfo is assigned, and the progress indicator is
				// dismissed on both success and a parse error.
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
	 * Handles the submit request: on success it tells the user the declaration awaits review and
	 * closes the activity.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			showMessage("技能申报成功，请等待审核！");
			finish();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
		}
	};

	 CallBack callbackForSkillsType = new CallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<SkillsType>>() {
			}.getType();
			try {
				// Parses the response as a JSON array into a list of SkillsType.
				items = gson.fromJson(data, myClass);

				// A null or empty list leaves the spinner without an adapter, so no item is
				// selected and category_id stays 0.
				if (items != null && !items.isEmpty()) {
					
					ArrayAdapter<SkillsType> adapater = new ArrayAdapter<SkillsType>(
							mActivity, R.layout.spinner_text_style, items);
					// The closed spinner uses the app's text style, while the open list uses the
					// platform dropdown item.
					adapater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapater);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				showMessage("收到了错误的格式");
			}

		}
	};

	/**
	 * Applies the current sex to the gender buttons, builds the organization picker from the
	 * profile's town and company, fills name, phone and place, and locks the phone. It does
	 * nothing while userInfo is null.
	 */
	public void initUI() {
		if (userInfo != null) {
			if (sex == 1) {
				Log.e(TAG, "male");
				btnMale.setSelected(true);
				btnFemale.setSelected(false);
			} else {
				btnMale.setSelected(false);
				btnFemale.setSelected(true);
			}
			// The picker is built once, so switching back to "own" keeps the user's organization
			// choices instead of resetting them.
			if (mOrganizeView == null) {
				mOrganizeView = new OrganizeView(llayoutOrganize, mActivity);
				mOrganizeView.upData(userInfo.town_id, userInfo.town,
						userInfo.company_id, userInfo.company);

			}

			editName.setText(userInfo.name);
			editPhone.setText(userInfo.tel);
			editPlace.setText(userInfo.native_place);


			// When declaring for oneself, the phone stays fixed at the profile's number.
			editPhone.setEnabled(false);
		}
	}

	/**
	 * Resets the prefilled fields for declaring on someone else's behalf, so the phone becomes
	 * editable.
	 */
	public void clearUI() {
		editName.setText("");
		editPhone.setText("");
		editPlace.setText("");


		editPhone.setEnabled(true);
	}
}
