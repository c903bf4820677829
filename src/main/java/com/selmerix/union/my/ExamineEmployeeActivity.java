/*
 * Shows one employee's verification record and lets the reviewer approve it. ensureUi reads the
 * "id" extra and calls Api.viewVerifyInfo, and callback parses the response as Empl to fill the
 * text views and set the pass button. The pass button asks for confirmation, then calls
 * doPassVerify with the same id; callbackForPassVerify shows the returned message and loads the
 * record again through callback, so the button and info text follow the new status.
 */
package com.selmerix.union.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Empl;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.PointResponse;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

public class ExamineEmployeeActivity extends FLActivity{
	
	private Button 		btnBack,btnPass;
	private TextView	textPointRecord,textName,textSex,textAge,textCompany,textPlace,textCun
						,textInfo,textTel;
	
	private int idInt;
	private PointResponse pointResponse;
	String id;
	Empl empl;
	
	/**
	 * Handles both the first load and the reload after approval. On a JSON parse error the
	 * exception is only printed and every view keeps its earlier text.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(final String response) {
			Gson gson				= new Gson();
			try {
				empl		= gson.fromJson(response, Empl.class);
				
				// Status "2" keeps the button visible but disabled, with the
				// upgraded-to-star-employee text; status "0" with flag 1 removes the button and
				// shows textInfo. Any other combination leaves the button in whatever state it
				// already had.
				if ("2".equals(empl.status)) {
					btnPass.setText("已升级为星级职工");
					btnPass.setEnabled(false);
				} else if ("0".equals(empl.status) && empl.flag == 1) {//已审核
					btnPass.setVisibility(View.GONE);
					
					// When a chairman name is present, the note gives the chairman's name and
					// phone to contact if higher-level approval takes over a week; otherwise a
					// plain please-wait note is shown.
					if (empl.chairman_info.name != null && empl.chairman_info.name.length() > 0) {
						textInfo.setText("本级已审核，待上级工会审核 " +
								"若一周内未通过，请联系工会主席"+empl.chairman_info.name+"/"+empl.chairman_info.tel);
					} else {
						textInfo.setText("已提交申请，请等待审核！");
					}
					textInfo.setVisibility(View.VISIBLE);
				}
				
				textTel.setText(empl.user_tel);
				textName.setText(empl.name);
				// Only the string "1" shows male; any other value, including null, shows female.
				if ("1".equals(empl.sex)) {
					textSex.setText("男");
				} else {
					textSex.setText("女");
				}
				textAge.setText(empl.birthday);
				textPlace.setText(empl.native_place);
				textCun.setText(empl.town);
				// A company_id of zero or less gets the "[其他]" prefix, e.g. id 0 with company "X"
				// shows "[其他]X".
				if (empl.company_id <= 0) {
					textCompany.setText("[其他]"+empl.company);
				} else {
					textCompany.setText(empl.company);
				}
				// e.g. integration 120 is shown as "120分".
				textPointRecord.setText(""+empl.integration+"分");
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(final String message) {
			super.onFailure(message);
			
			showMessage(message);
		}
	};

	CallBack callbackForPassVerify = new CallBack() {
		@Override
		public void onSuccess(final String response) {
			
			Gson gson				= new Gson();
			try {
				MessageResponse message	= gson.fromJson(response, MessageResponse.class);
				showMessage(message.message);
				new Api(callback, mApp).viewVerifyInfo(id);
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(final String message) {
			super.onFailure(message);
			
			showMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_examine_employee_view);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack							= (Button) this.findViewById(R.id.btnBack);
		btnPass							= (Button) this.findViewById(R.id.btnPass);

		textPointRecord					= (TextView) this.findViewById(R.id.textPointRecord);

		textName						= (TextView) this.findViewById(R.id.textName);

		textSex							= (TextView) this.findViewById(R.id.textSex);

		textAge							= (TextView) this.findViewById(R.id.textAge);

		textCompany						= (TextView) this.findViewById(R.id.textCompany);

		textPlace						= (TextView) this.findViewById(R.id.textPlace);

		textCun							= (TextView) this.findViewById(R.id.textCun);

		textInfo						= (TextView) this.findViewById(R.id.textInfo);

		textTel							= (TextView) this.findViewById(R.id.textTel);

		
		
	}

	@Override
	public void bindListener() {
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		btnPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialog		= new AlertDialog.Builder(mActivity);
				alertDialog.setTitle("确定审核该职工吗?");
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the positive button sends the approval; cancel just closes the
						// dialog.
						new Api(callbackForPassVerify, mApp).doPassVerify(id);
					}
				});
				alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}); 

				alertDialog.show();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void ensureUi() {
		// Runs from onCreate after linkUiVar, so the views that callback writes to are found
		// before the request starts.
		id								= getIntent().getStringExtra("id");
		new Api(callback, mApp).viewVerifyInfo(id);
	}

	
}
