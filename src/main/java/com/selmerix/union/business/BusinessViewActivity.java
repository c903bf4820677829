/*
 * Shows a business profile built from intent extras: name, logo, HTML discount text, phone,
 * address and a five-star rating. Each tappable section opens another screen and passes it the
 * business id, the name and content, or the coordinates. ensureUi copies the extras into fields so
 * the click handlers can read them later, hides the follow button, and requests the user's info
 * through Api. The follow handler sends an attention request, and its callback reports success and
 * disables the button.
 */
package com.selmerix.union.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.my.PaypointActivity;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

public class BusinessViewActivity extends FLActivity {

	private Button btnBack;
	private Button btnFollow;
	
	private LinearLayout llayoutComment;
	private LinearLayout llayoutIntroduce;
	private LinearLayout llayoutMap;
	private LinearLayout llayoutPoint;
	private LinearLayout llayoutPreference;
	private LinearLayout llayoutPhone;
	
	private ImageView imageIcon;
	
	private ImageView imgRate1;
	private ImageView imgRate2;
	private ImageView imgRate3;
	private ImageView imgRate4;
	private ImageView imgRate5;
	
	private TextView textName;
	private TextView textDiscontent;
	private TextView textPhone;
	private TextView textAddress;
	
	/**
	 * These fields are filled from the intent in ensureUi and read later by the click listeners;
	 * they are null until then.
	 */
	private String id;
	private String name;
	private String image;
	private String address;
	private String lat;
	private String lng;
	private String tel;
	private String content;
	
	/**
	 * Set by callbackForUserInfo. It stays null if that request fails or its reply does not parse.
	 */
	private UserInfo mUserInfo;
	private String admin;
	private String record;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_view);
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 llayoutComment = (LinearLayout) findViewById(R.id.llayoutComment);
		 llayoutIntroduce = (LinearLayout) findViewById(R.id.llayoutIntroduce);
		 llayoutMap = (LinearLayout) findViewById(R.id.llayoutMap);
		 llayoutPoint = (LinearLayout) findViewById(R.id.llayoutPoint);
		 llayoutPreference = (LinearLayout) findViewById(R.id.llayoutPreference);
		 llayoutPhone = (LinearLayout) findViewById(R.id.llayoutPhone);
		 
		 btnBack = (Button) findViewById(R.id.btnBack);
		 imageIcon = (ImageView) findViewById(R.id.imageIcon);
		 textName = (TextView) findViewById(R.id.textName);
		 textDiscontent = (TextView) findViewById(R.id.textDiscontent);
		 textPhone = (TextView) findViewById(R.id.textPhone);
		 textAddress = (TextView) findViewById(R.id.textAddress);
		 btnFollow = (Button) findViewById(R.id.btnFollow);
		 
		 imgRate1 = (ImageView) findViewById(R.id.imgRate1);
		 imgRate2 = (ImageView) findViewById(R.id.imgRate2);
		 imgRate3 = (ImageView) findViewById(R.id.imgRate3);
		 imgRate4 = (ImageView) findViewById(R.id.imgRate4);
		 imgRate5 = (ImageView) findViewById(R.id.imgRate5);
	}

	@Override
	public void bindListener() {
		 llayoutPhone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The number is read from the displayed text rather than the tel field, and an
					// empty number makes call do nothing.
					String tel = textPhone.getText().toString();
					call(tel);
				}
			});
		  llayoutPreference.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", id);					
					intent.setClass(mActivity, PreferenceActivity.class);
					startActivity(intent);
				}
			});
		  llayoutIntroduce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					
					// These are the keys BusinessDetailActivity reads back.
					intent.putExtra("name", name);
					intent.putExtra("content", content);
					intent.setClass(mActivity, BusinessDetailActivity.class);
					startActivity(intent);
				}
			});
		  llayoutPoint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(mActivity, PaypointActivity.class);
					startActivity(intent);
				}
			});
		  llayoutComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.putExtra("id", id);
					intent.setClass(mActivity, CommentListActivity.class);
					startActivity(intent);
				}
			});
		  llayoutMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Log.e(TAG, "lat=" + lat + " lng=" + lng);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.setClass(mActivity, BusinessMapViewActivity.class);
					startActivity(intent);
				}
			});
		  btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		  btnFollow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					Api api = new Api(callback, mApp);
					// Integer.valueOf throws NumberFormatException when id is null or not numeric.
					api.attention(Integer.valueOf(id));
				}
			});
	}

	@Override
	public void ensureUi() {
		btnFollow.setVisibility(View.GONE);
		
		Intent intent = getIntent();	

		name = intent.getStringExtra("name");
		image = intent.getStringExtra("image");
		String discount = intent.getStringExtra("discount");
		tel = intent.getStringExtra("tel");
		address = intent.getStringExtra("address");
		lat = intent.getStringExtra("lat");
		lng = intent.getStringExtra("lng");
		content = intent.getStringExtra("content");
		String avg = intent.getStringExtra("avg");
		id = intent.getStringExtra("id");
		System.out.println(name);
		
		textName.setText(name);
		
		AsyncImageUtils.setImagePicasso(mContext, imageIcon, image, R.drawable.default_img_bg);

		// The discount is parsed as HTML, so tags in it format the text instead of showing
		// literally.
		textDiscontent.setText(Html.fromHtml(discount));
		textPhone.setText(tel);
		textAddress.setText(address);
		
		int rate  = MsStringUtils.str2int(avg);
		
		// Star i turns yellow when rate is at least i and gray otherwise. For example, avg "3"
		// gives three yellow stars and two gray ones.
		if( rate >= 1){
			imgRate1.setImageResource(R.drawable.rate_yellow);
		}else{
			imgRate1.setImageResource(R.drawable.rate_gray);
		}
		if( rate >= 2){
			imgRate2.setImageResource(R.drawable.rate_yellow);
		}else{
			imgRate2.setImageResource(R.drawable.rate_gray);
		}
		if( rate >= 3){
			imgRate3.setImageResource(R.drawable.rate_yellow);
		}else{
			imgRate3.setImageResource(R.drawable.rate_gray);
		}
		if( rate >= 4){
			imgRate4.setImageResource(R.drawable.rate_yellow);
		}else{
			imgRate4.setImageResource(R.drawable.rate_gray);
		}
		if( rate >= 5){
			imgRate5.setImageResource(R.drawable.rate_yellow);
		}else{
			imgRate5.setImageResource(R.drawable.rate_gray);
		}
		
		// The reply lands in mUserInfo through callbackForUserInfo.
		Api apiForUserInfo = new Api(callbackForUserInfo, mApp);
		apiForUserInfo.getUserInfo();
	
	}
	
	/**
	 * After a successful attention request, the button is disabled so the same request cannot be
	 * sent twice from this screen.
	 */
	CallBack  callback = new CallBack(){
		public void onSuccess(String t) {
			showMessage("已成功关注" + name);
			btnFollow.setEnabled(false);
		}	
	};
	
	CallBack  callbackForUserInfo = new CallBack(){
		public void onSuccess(String t) {
			Gson gson = new Gson();
			System.out.println("user");
			try {
				// If a JsonSyntaxException is thrown, mUserInfo keeps its earlier value.
				mUserInfo = gson.fromJson(t, UserInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}	
			// dismissProgress runs on both success and failure, so any progress indicator closes
			// either way.
			dismissProgress();
		}
		@Override
		public void onFailure(String strMsg) {
			super.onFailure(strMsg);
			dismissProgress();
		}				
	};
	
	/**
	 * Does nothing for an empty number. Otherwise it asks for confirmation, and the positive
	 * button starts ACTION_CALL with a tel: URI, which dials directly rather than opening the
	 * dialer. The negative button only dismisses the dialog.
	 */
	public void call(final String tel) {
		if (tel.length() > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("拨打电话: " + tel + "?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent phoneIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tel));
							mActivity.startActivity(phoneIntent);

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.show();

		}

	}


}
