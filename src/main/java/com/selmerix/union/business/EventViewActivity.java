/*
 * Shows a coupon event in two stages. It first paints the title, date range, banner and HTML body
 * from intent extras, then requests the coupon by id and repaints everything from the server
 * reply. The reply also sets the pay button's state from the end time, the claimed flag, the point
 * cost and the remaining count. The id is read in onCreate before ensureUi, and the request is
 * sent both from ensureUi and from every onResume, so a first start sends it twice. The pay button
 * hands the fetched coupon's business id, coupon id and points to PaypointActivity.
 */
package com.selmerix.union.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.my.PaypointActivity;
import com.selmerix.union.type.BusinessEvent;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

public class EventViewActivity extends FLActivity {

	private Button btnBack;
	private Button btnPay;
	
	private ImageView imageBanner;
	
	private TextView textName;
	private TextView textDate;
	private TextView textNum;
	
	LinearLayout llayoutNum;
	
	WebView webview;
	
	private String id;
	
	/**
	 * Null until a reply parses. The pay listener reads its fields, so it depends on a reply
	 * having arrived.
	 */
	BusinessEvent coupon = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_event_view);
        
        Intent intent = getIntent();	
		
		// This is read before ensureUi because both ensureUi and onResume send it to the server.
		id = intent.getStringExtra("id");
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 imageBanner = (ImageView) findViewById(R.id.imageBanner);
		 btnBack = (Button) findViewById(R.id.btnBack);
		 textName = (TextView) findViewById(R.id.textName);
		 textDate = (TextView) findViewById(R.id.textDate);
		 webview = (WebView) findViewById(R.id.webview);
		 btnPay = (Button) findViewById(R.id.btnPay);
		 textNum =  (TextView) findViewById(R.id.textNum);
		 llayoutNum =  (LinearLayout) findViewById(R.id.llayoutNum);
	}

	@Override
	public void bindListener() {
		  btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		  
		  btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PaypointActivity.class);
					intent.putExtra("id",  coupon.business_id);
					intent.putExtra("coupon_id", coupon.id);
					intent.putExtra("point", coupon.point);
					startActivity(intent);
				}
			});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Repeated on each resume, for example when coming back from PaypointActivity, so the
        // remaining count and the claimed state are reloaded.
        Api api = new Api(callback, mApp);
        api.getCouponView(id);
    }

	@Override
	public void ensureUi() {
		Intent intent = getIntent();	
		
		String image = intent.getStringExtra("image");
		String name = intent.getStringExtra("title");
		String start = intent.getStringExtra("start");
		String end = intent.getStringExtra("end");
		String content = intent.getStringExtra("content");

		// Each field is set only when its extra is non-empty; otherwise the layout's default stays
		// until the server reply arrives.
		if(!TextUtils.isEmpty(image))
		    AsyncImageUtils.setImagePicasso(mContext, imageBanner, image, R.drawable.default_banner_bg);
		
		if(!TextUtils.isEmpty(name))
			textName.setText(name);
		
		if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end))
		  textDate.setText(Validate.timeToString(start) + "至" + Validate.timeToString(end));
		
		if(!TextUtils.isEmpty(content))
		   webview.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
		
        Api api = new Api(callback, mApp);
        api.getCouponView(id);
	}
	
	
	/**
	 * Wraps the body in a page with a device-width viewport and a CSS rule capping img width at
	 * 100%, so images scale down to the WebView's width. bodyHTML is inserted unescaped.
	 */
	public static String getHtmlData(String bodyHTML) {
	    String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
	    return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
	
    CallBack callback = new CallBack() {
		
    	public void onSuccess(String t) {
    		Gson gson = new Gson();
    		
    		try {
    			coupon = gson.fromJson(t, BusinessEvent.class);
    		} catch (JsonSyntaxException e) {
    			e.printStackTrace();	
    		}
    		
    		// Stops here when parsing failed or the reply was JSON null, leaving the extras-based
    		// view as it is.
    		if(coupon == null){
    			return;
    		}
    		
    		long timeLong = System.currentTimeMillis();
    		// end_time is in seconds and is scaled to milliseconds to compare with
    		// currentTimeMillis; for example, 100 becomes 100000. Long.valueOf throws on a
    		// non-numeric value.
    		long endTime = Long.valueOf(coupon.end_time)*1000;
    		if(endTime > timeLong){
    			// The checks are ordered: a claimed flag of 1 wins first, then a point cost of "0"
    			// hides the button, then the remaining count decides. For example, flag 0, point
    			// "50" and num 3 show the count and an enabled button priced at 50, while num 0
    			// shows a disabled sold-out label.
    			if(coupon.flag == 1){
    				btnPay.setText("只限领一次，您已领过");
    				btnPay.setVisibility(View.VISIBLE);
    				btnPay.setEnabled(false);
    			}
    			else if("0".equals(coupon.point))
    			{
    				btnPay.setVisibility(View.GONE);
    			}
    			else
    			{
    				textNum.setText(coupon.num + "张");
    				llayoutNum.setVisibility(View.VISIBLE);
        			if(coupon.num != 0){
        				btnPay.setText("兑换 [支付积分：" + coupon.point + "] ");
    					btnPay.setVisibility(View.VISIBLE);
        			}else{
        				btnPay.setText("已领完，下次请趁早");
    					btnPay.setVisibility(View.VISIBLE);
    					btnPay.setEnabled(false);
        			}
    			}
    		}else{
    			// Once the end time has passed, the button is disabled and given a gray
    			// background, whatever the flag or count.
    			btnPay.setEnabled(false);
    			btnPay.setText("活动结束");
    			btnPay.setVisibility(View.VISIBLE);
    			btnPay.setBackgroundResource(R.drawable.btn_bg_gray);
     		}

    		if(coupon != null){
    			
    			// The server values overwrite the banner, title, dates and body first drawn from
    			// the extras.
    			AsyncImageUtils.setImagePicasso(mContext, imageBanner, coupon.cover, R.drawable.default_banner_bg);
    			textName.setText(coupon.title);
    		    textDate.setText(Validate.timeToString(coupon.start_time) + "至" + Validate.timeToString(coupon.end_time));
    		    webview.loadDataWithBaseURL(null, getHtmlData(coupon.content), "text/html", "utf-8", null);
    		}
		}
		
	};
}
