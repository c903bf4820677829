/*
 * Lets a user apply for the outstanding-employee level. ensureUi requests the user's points and
 * profile, and each success callback stores its result and calls initUI, which does its work only
 * once both have arrived. initUI either locks the form when the year's points are below the
 * upgrade threshold, or queries is_level, whose callback reveals the form with a resubmit button.
 * Submitting validates the inputs in a fixed order and calls applyEmpl, after which is_level is
 * queried again to refresh the status text.
 */
package com.selmerix.union.my;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.LevelResponse;
import com.selmerix.union.type.PointResponse;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.OrganizeView;
import com.mslibs.api.CallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 申请优秀员工界面
 */
public class ApplyEmplActivity extends FLActivity {

    private Button btnMale;
    private Button btnFemale;
    private Button btnBack;
    private Button btnSub;
    private EditText editName;
    private TextView textDate;
    LinearLayout llayoutOrganize;
    private EditText editPlace;

    private TextView textDesc;
    ScrollView scrollView;
    private TextView textInfo;

    /**
     * Sex code sent with the application: 1 when btnMale is selected, 2 when btnFemale is. It
     * starts at 1 to match btnMale being preselected in linkUiVar.
     */
    private int sex = 1;
    /**
     * Parsed in ensureUi from the "id" string extra and passed as the first argument of applyEmpl.
     */
    private int id;

    PointResponse pointResponse;
    private UserInfo userInfo;

    OrganizeView mOrganizeView;

    private String token;
    LevelResponse levelResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_view);

        // 第一步：连接UI变量
        linkUiVar();
        // 第二步：绑定事件监听
        bindListener();
        // 第三步：初始化UI
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSub = (Button) findViewById(R.id.btnSub);
        btnMale = (Button) findViewById(R.id.btnMale);
        btnMale.setSelected(true);
        btnFemale = (Button) findViewById(R.id.btnFemale);
        editName = (EditText) findViewById(R.id.editName);
        textDate = (TextView) findViewById(R.id.textDate);
        llayoutOrganize = (LinearLayout) findViewById(R.id.llayoutOrganize);
        editPlace = (EditText) findViewById(R.id.editPlace);

        textDesc = (TextView) findViewById(R.id.textDesc);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        textInfo = (TextView) findViewById(R.id.textInfo);
    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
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

                String name = editName.getText().toString().trim();
                mOrganizeView.getData();
                String town = mOrganizeView.villageName;
                String company = mOrganizeView.companyName;
                int town_id = mOrganizeView.villageID;
                int company_id = mOrganizeView.companyID;
                String place = editPlace.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入姓名！");
                } else {
                    String birthday = textDate.getText().toString();
                    Date bDate = StrToDate(textDate.getText().toString().trim());
                    // StrToDate returns null for text that does not parse as yyyy-MM-dd, such as
                    // an empty field, and the date picker is then reopened for correction.
                    if (bDate == null) {
                        showMessage("请输入正确的年龄！");
                        showDatePickerDialog();

                    } else {
                        Date nDate = new Date(System.currentTimeMillis());
                        // Age counts calendar years only: getYear gives years since 1900, so the
                        // difference ignores month and day. A birth year 30 years back gives 30
                        // even if the birthday is still to come this year. A future year gives a
                        // negative value and is rejected, as is anything above 100.
                        int ageInt = nDate.getYear() - bDate.getYear();
                        Log.e("setOnClickListener", "ageInt:" + ageInt);
                        if (ageInt > 100 || ageInt < 0) {
                            showMessage("请输入正确的年龄！");
                            showDatePickerDialog();
                        } else if (TextUtils.isEmpty(company)) {
                            showMessage("请输入单位！");
                        } else if (TextUtils.isEmpty(town)) {
                            showMessage("请输入村镇！");
                        } else if (TextUtils.isEmpty(place)) {
                            showMessage("请输入籍贯！");
                        } else {
                            hideSoftInput(editName);
                            Log.e(TAG, "town_id=" + town_id + " company_id=" + company_id);
                            // Both organisation IDs must be positive to submit. When either is
                            // zero or negative, an alert is shown and nothing is sent, even though
                            // the company and town names passed the earlier checks.
                            if (town_id > 0 && company_id > 0) {
                                new Api(callbackForApply, mApp).applyEmpl(
                                        id, birthday, sex, name, town, company, place, town_id, company_id);
                            } else {
                                showAlert("您所在企业尚未纳入系统，请联系55501234增加");
                            }
                        }
                    }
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

    @Override
    public void ensureUi() {
        String idStr = getIntent().getStringExtra("id");
        // The "id" extra must be a decimal integer string, since Integer.valueOf throws otherwise.
        id = Integer.valueOf(idStr);
        token = mApp.getToken();
        scrollView.setVisibility(View.GONE);

        showProgress();
        new Api(callbackForUserPoint, mApp).getUserPoint();
        showProgress();
        new Api(callbackForUserInfo, mApp).getUserInfo();
        mOrganizeView = new OrganizeView(llayoutOrganize, mActivity);
    }

    public void initUI() {
    	if (userInfo != null && pointResponse != null) {
	    	// With year at 80 and upgrade at 100, the form is disabled and the button says
	    	// applying is not possible yet. At 100 or more, is_level decides what comes next.
	    	if (pointResponse.year < pointResponse.upgrade) {
	    		textDesc.setText("您本年度赚取总积分为：" + pointResponse.year + "\n尚未达到" + pointResponse.upgrade + "积分，不能申请优秀员工！请继续努力");

	        	btnMale.setEnabled(false);
	        	btnFemale.setEnabled(false);
	        	editName.setEnabled(false);
	        	textDate.setEnabled(false);
	        	editPlace.setEnabled(false);

	        	btnSub.setEnabled(false);
	        	btnSub.setText("暂不能申请");
	        	btnSub.setBackgroundResource(R.drawable.btn_bg_gray);
	        	scrollView.setVisibility(View.VISIBLE);

	        } else {
	            textDesc.setText("您本年度赚取总积分为：" + pointResponse.year + "\n达到" + pointResponse.upgrade
	            		+ "分的标准，可以申请星级职工，请真实、完整填报个人信息，提交后由所在单位的工会主席在手机里的“五一梦想家”上审核，若长期未审核请联系你的工会主席，联系方式在底部"
	            		+ "\n\n如填写信息有误可以点击“重新提交申请”（无误情况下切勿重复申请）");

	        	// In this branch the form is revealed only by this request's callback, on success
	        	// or failure.
	        	new Api(callback, mApp).is_level();
	        }

	    	// Any sex value other than the string "1", including null, selects the female button
	    	// and code 2.
	    	if("1".equals(userInfo.sex)) {
	    		btnMale.setSelected(true);
	    		btnFemale.setSelected(false);
	    		sex = 1;
	    	} else {
	    		btnMale.setSelected(false);
	    		btnFemale.setSelected(true);
	    		sex = 2;
	    	}

	    	editName.setText(userInfo.name);
	    	textDate.setText(userInfo.birthday);
	    	editPlace.setText(userInfo.native_place);
	    	mOrganizeView.upData(userInfo.town_id, userInfo.town, userInfo.company_id, userInfo.company);
    	}
    }

    CallBack callbackForUserPoint = new CallBack() {

    	@Override
    	public void onSuccess(String response) {
    		Gson gson = new Gson();
    		try {
    			// A malformed body leaves pointResponse null, so initUI never sets up the form and
    			// only a format message is shown.
    			pointResponse = gson.fromJson(response, PointResponse.class);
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

    CallBack callbackForUserInfo = new CallBack() {

    	@Override
    	public void onSuccess(String response) {

    		Gson gson = new Gson();
    		System.out.println("user");
    		try {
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

    CallBack callbackForApply = new CallBack() {

        @Override
        public void onSuccess(String response) {
        	showMessage("己提交申请，请等待审核！");

        	// After a successful application the status is fetched again so textInfo and the
        	// button reflect it.
        	new Api(callback, mApp).is_level();
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
        }
    };

    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
            	// On bad JSON the method goes through onFailure, which still re-enables the button
            	// and shows the form, and it returns before levelResponse is read.
            	levelResponse = gson.fromJson(response, LevelResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                onFailure("收到了错误的格式");
                return;
            }
            // With a non-empty name, the status text includes that contact's name and tel fields;
            // otherwise it only says the application awaits review.
            if (levelResponse.name != null && levelResponse.name.length() > 0) {
            	textInfo.setText("已提交申请 若一周内未通过审核请联系工会主席：" + levelResponse.name + "/" + levelResponse.tel);
            } else {
                textInfo.setText("已提交申请，请等待审核！");
            }
            // Turns the button into an enabled resubmit button with the blue background, and shows
            // both the status line and the form.
            btnSub.setVisibility(View.VISIBLE);
        	btnSub.setText("重新提交申请");
        	btnSub.setEnabled(true);
        	btnSub.setBackgroundResource(R.drawable.btn_bg_blue_560x88);
        	textInfo.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // Failure still reveals the form and enables submitting, so a missing status does not
            // block a first application.
            btnSub.setEnabled(true);
            btnSub.setBackgroundResource(R.drawable.btn_bg_blue_560x88);
            scrollView.setVisibility(View.VISIBLE);
        }
    };


    public void showDatePickerDialog() {

        final Calendar calendar = Calendar.getInstance();
        Date mDate = null;
        try {
            // A stored birthday of "0000-00-00" is treated as no date, so the picker starts at
            // today; otherwise it starts at the field's date. Any exception is caught and also
            // leaves today, for example when the field does not parse and setTime receives null.
            if (!"0000-00-00".equalsIgnoreCase(userInfo.birthday)) {
                mDate = StrToDate(textDate.getText().toString());
                calendar.setTime(mDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatePickerDialog dpDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the plus one. The month is
                        // padded to two digits but the day is not, so day 5 of month index 2 gives
                        // year-03-5, which StrToDate still parses.
                        if ((month + 1) < 10) {
                            textDate.setText(year + "-0" + (month + 1) + "-" + dayOfMonth);
                        } else {
                            textDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dpDialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    public static Date StrToDate(String str) {

        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // It parses leniently by default, so an out-of-range value such as month 13 rolls over
        // into the next year instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
