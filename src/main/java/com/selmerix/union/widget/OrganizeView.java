/*
 * Drives a two-step picker: choosing a village in the first spinner loads that village's companies
 * into the second, and a free-text row appears for the company entry with id 0. Both lists come
 * from getUnitlist: 0 is passed for villages and the village id for companies. Each list is parsed
 * with Gson and gets a hint item appended at its end. Selections land in the public ID and name
 * fields; upData presets them before loading so the callbacks can restore matching positions, and
 * getData reads the final choice back.
 */
package com.selmerix.union.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.CompanyType;
import com.selmerix.union.type.VillageType;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrganizeView {

	private final String TAG = "OrganizeView";

	/* 视图和适配器 */
	HintAdapter villageAdapter;
	/* arraylist 转储数据的数组 */
	ArrayList<Object> villageList = null;
	/**
	 * Each list is null until its first response, then holds the parsed items plus a trailing hint
	 * item, so spinner positions index straight into it.
	 */
	ArrayList<Object> companyList = null;

	/* views 页面视图变量 */
	View contentView;
	Spinner spinnerVillage, spinnerCompany;

	/**
	 * 0 is also the village hint item's id, so it means no village chosen.
	 */
	public int villageID = 0;
	public String villageName = "";
	/**
	 * -1 matches the company hint item's id; 0 marks the entry whose name is typed into
	 * editOtherCompany.
	 */
	public int companyID = -1;
	public String companyName = "";
	private LinearLayout llayoutCompany;
	LinearLayout llayoutOtherCompany;
	EditText editOtherCompany;

	boolean readonly = false;

	private Activity mActivity;
	private Context mContext;
	private MainApplication mainApp;

	/*
	 * @param dataview 获取dataview视图中组织结构相关视图和属性
	 * @param activity 页面activity
	 * @param readonly 是否只读模式
	 */
	public OrganizeView(View dataview, Activity activity, boolean readonly) {

		mActivity = activity;
		// The activity must be an FLActivity, or this cast throws.
		mainApp = ((FLActivity)activity).mApp;
		mContext = activity.getBaseContext();
		this.readonly = readonly; // 是否只读

		contentView = dataview;
		spinnerVillage = (Spinner) contentView.findViewById(R.id.spinnerVillage);
		spinnerCompany = (Spinner) contentView.findViewById(R.id.spinnerCompany);
		llayoutCompany = (LinearLayout)contentView.findViewById(R.id.llayoutCompany);
		// Both company rows start hidden; the company row is shown once a positive village id
		// triggers a company request.
		llayoutCompany.setVisibility(View.GONE);
		llayoutOtherCompany = (LinearLayout)contentView.findViewById(R.id.llayoutOtherCompany);
		llayoutOtherCompany.setVisibility(View.GONE);
		editOtherCompany=(EditText)contentView.findViewById(R.id.editOtherCompany);
		editOtherCompany.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		spinnerVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if ((villageList == null) || (villageList.size() <= 0)) return;
				VillageType village = (VillageType) villageList.get(position);
				villageID = village.id;
				villageName = village.name;
				Log.e(TAG, "position=" + position + " villageID=" + villageID + " villageName=" + villageName);
				
				// Picking the hint item gives id 0, which empties the company list instead of
				// requesting it.
				asyncCompanyListData(villageID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if ((companyList == null) || (companyList.size() <= 0)) return;
				CompanyType company = (CompanyType)companyList.get(position);
				companyID = company.id; 
				Log.e(TAG, "companyID=" + companyID);
				initOtherCompany();
								
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	public OrganizeView(View dataview, Activity activity) {
		this(dataview,activity,false);
	}

	/**
	 * Both lists must be loaded and each spinner must have a selection, since the positions index
	 * the lists directly. For the id 0 entry the typed text replaces the list name.
	 */
	public void getData() {

		int v = spinnerVillage.getSelectedItemPosition();
		int c = spinnerCompany.getSelectedItemPosition();
		VillageType village = (VillageType) villageList.get(v);
		CompanyType company = (CompanyType) companyList.get(c);
		
		villageID = village.id;
		villageName = village.name;
		companyID = company.id;
		companyName = company.name;
		if (companyID==0){
			companyName= editOtherCompany.getText().toString();
		}

	}

	/**
	 * Presets a saved choice, then loads the villages; the callbacks use these IDs to pick
	 * positions. With vID 0 the company falls back to the hint id -1 whatever cID was. Example:
	 * upData(5, name, 0, text) puts text in the field, the village list selects id 5, that loads
	 * its companies, and selecting id 0 there shows the field.
	 */
	public void upData(int vID, String vName, int cID, String cName) {
		villageID = vID;
		villageName = vName;
		if (villageID == 0){
			companyID = -1;
			companyName = "";
		} else {
			companyID = cID;
			companyName = cName;
		}
		if (companyID == 0 && !TextUtils.isEmpty(companyName)){
			Log.e(TAG, "companyName=" + companyName);
			editOtherCompany.setText(companyName);
		}
				
		asyncVillageListData();
	}

	public void setEdit(boolean enabled) {
		spinnerCompany.setEnabled(enabled);
		spinnerVillage.setEnabled(enabled);
		editOtherCompany.setEnabled(enabled);
	}
	
	//company spinner==0 other company
	public void initOtherCompany(){
		// Both branches set the field text to companyName; only the visibility depends on the id.
		if (companyID == 0){
			llayoutOtherCompany.setVisibility(View.VISIBLE);
			editOtherCompany.setText(companyName);
		}else{
			llayoutOtherCompany.setVisibility(View.GONE);
			editOtherCompany.setText(companyName);
		}
	}

	public void asyncVillageListData() {		
		new Api(callbackForVillageList, mainApp).getUnitlist(0);
	}

	CallBack callbackForVillageList = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");

			Gson gson = new Gson();
			// The TypeToken makes Gson build VillageType items, so the later casts hold although
			// the field is a list of Object.
			Type myClass = new TypeToken<ArrayList<VillageType>>(){}.getType();
			try {
				villageList = gson.fromJson(response, myClass);
				// An empty body gives no list: only the hint is offered.
				if (villageList == null) {
					villageList = new ArrayList<Object>();
				}
				Log.e(TAG,"villageList.size():"+villageList.size());
				if (villageList != null) {
					// 在数组末尾加一个默认值（提示项）
					VillageType defaultvalue = new VillageType();
					defaultvalue.id = 0;
					defaultvalue.name = "1.点击选择企业所在村";
					villageList.add(defaultvalue);
				}

				// subList over the whole range hands the adapter every item, hint included.
				villageAdapter = new HintAdapter(mContext,
					    R.layout.spinner_text_style,
					    villageList.subList(0, villageList.size()));
				villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerVillage.setAdapter(villageAdapter);

				// 根据post进来的 组织结构ID，村和企业 找到其所在的位置，修改spinner选择内容为所选ID所在的位置
				if (villageList != null && villageID > 0) {
					// The hint's id 0 never matches here because villageID is positive; if no id
					// matches, the spinner keeps its position.
					for (int i = 0; i < villageList.size(); i++) {
						VillageType village = (VillageType) villageList.get(i);
						if (villageID == village.id) {
							spinnerVillage.setSelection(i);
						}
					}
				} else {
					// With no preset village the position comes from HintAdapter's count.
					spinnerVillage.setSelection(villageAdapter.getCount());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			NotificationsUtil.ToastMessage(mContext, message);
		}
	};

	public void asyncCompanyListData(int id) {
		// Only positive ids are real villages; 0 and below mean the hint is selected.
		if (id > 0){
			new Api(callbackForCompanyList, mainApp).getUnitlist(id);
			llayoutCompany.setVisibility(View.VISIBLE);
		}else{
			// 未选择村时清空企业列表
			companyList = new ArrayList<Object>();
			initialCompanyList();
		}
	}

	CallBack callbackForCompanyList = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");

			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<CompanyType>>(){}.getType();
			try {
				companyList = gson.fromJson(response, myClass);
				// An empty body gives no list: only the hint is offered.
				if (companyList == null) {
					companyList = new ArrayList<Object>();
				}
				Log.e(TAG,"companyList.size():"+companyList.size());
				initialCompanyList();

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String message) {
			NotificationsUtil.ToastMessage(mContext, message);
		}
	};

	HintAdapter companyAdapter;
	/**
	 * Appends the hint (id -1), rebinds the spinner and restores companyID's position. Each call
	 * appends one more hint, so it expects a freshly loaded or emptied list. Example: three
	 * companies with companyID -1 become four items and index 3, the hint, is selected.
	 */
	public void initialCompanyList (){
		Log.e(TAG, "initialCompanyList");
		if (companyList != null) {
			// 在数组末尾加一个默认值（提示项）
			CompanyType defaultvalue = new CompanyType();
			defaultvalue.id = -1;
			defaultvalue.name = "2.点击选择企业";
			companyList.add(defaultvalue);
		}
		companyAdapter = new HintAdapter(mContext,
			    R.layout.spinner_text_style,
			    companyList.subList(0, companyList.size()));
		companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCompany.setAdapter(companyAdapter);
		Log.e(TAG, "get companyID=" + companyID);
		//根据post进来的 组织结构ID，村和企业 找到其所在的位置，修改spinner选择内容为所选ID所在的位置
		if (companyList != null) {
			for (int i = 0; i < companyList.size(); i++) {
				CompanyType company = (CompanyType) companyList.get(i);
				// No break: if several items share the id, the last one stays selected.
				if (companyID == company.id) {
					spinnerCompany.setSelection(i);
				}
			}
		}
	}
}
