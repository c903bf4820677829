/*
 * Shows one event, fetched by the id string passed in the launching intent under "id", and hands
 * that same id to the sign-up, participant list, photo gallery and photo sharing screens. The
 * scroll view stays hidden and a progress indicator shows until the response arrives. The callback
 * then fills in the banner, title, deadline, quota and reward tips, decides whether the sign-up
 * button is enabled, and loads the body HTML into the WebView. The button is disabled when the
 * deadline has passed, when the quota is full, or when the event sets no positive quota.
 */
package com.selmerix.union.interact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.InteractEvent;
import com.selmerix.union.utils.AsyncImageUtils;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class EventViewActivity extends FLActivity {
	private LinearLayout llayoutJoin;
	private LinearLayout llayoutShare;

	private Button btnSignup;
	private Button btnPichshare;
	private Button btnBack;

	private ImageView imageBanner;

	private TextView textNavbarTitle;
	private TextView textName;
	private TextView textDate;
	private TextView textNumber;
	private TextView textContent;
	private TextView textTips;
	private WebView webview;
	ScrollView scrollView;

	private String id;
	String TAG = "EventViewActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The TAG field declared here hides the one in FLActivity, so the base class's copy is
		// assigned explicitly to carry this class's tag.
		super.TAG = TAG;
		setContentView(R.layout.activity_event_view);
		Intent intent = getIntent();
		// id is read before ensureUi runs because ensureUi parses it; it must be a numeric string
		// or Integer.valueOf throws.
		id = intent.getStringExtra("id");
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		llayoutJoin = (LinearLayout) findViewById(R.id.llayoutJoin);
		llayoutShare = (LinearLayout) findViewById(R.id.llayoutShare);
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnPichshare = (Button) findViewById(R.id.btnPichshare);
		btnBack = (Button) findViewById(R.id.btnBack);

		imageBanner = (ImageView) findViewById(R.id.imageBanner);
		textNavbarTitle = (TextView) findViewById(R.id.textNavbarTitle);
		textName = (TextView) findViewById(R.id.textName);
		textDate = (TextView) findViewById(R.id.textDate);
		textNumber = (TextView) findViewById(R.id.textNumber);
		textContent = (TextView) findViewById(R.id.textContent);
		textTips = (TextView) findViewById(R.id.textTips);
		webview = (WebView) findViewById(R.id.webview);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		btnPichshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(mActivity, PictureShareActivity.class);
				startActivity(intent);
			}
		});
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(mActivity, EventJoinActivity.class);
				startActivity(intent);
			}
		});
		llayoutJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(mActivity, JoinPersonActivity.class);
				startActivity(intent);
			}
		});
		llayoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(mActivity, EventPictureActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void ensureUi() {
		// The content is hidden until the callback makes it visible, so an unfilled page is not
		// shown while loading.
		scrollView.setVisibility(View.GONE);
		showProgress();
		new Api(callback, mApp).getEventView(Integer.valueOf(id));

	}
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				Log.e(TAG , "onSuccess:"+response);
				// Visibility is restored before parsing, so a JSON error still shows the page,
				// with the views holding only what the layout gave them.
				scrollView.setVisibility(View.VISIBLE);

				event = gson.fromJson(response, InteractEvent.class);
				AsyncImageUtils.setImagePicasso(mContext, imageBanner,
						event.scroll_banner,R.drawable.default_banner_bg);
				
				textNavbarTitle.setText(event.title);
				textName.setText(event.title);
				textDate.setText("截止日期："+Validate.timeToString(event.end_time));
				btnSignup.setText(event.button_name);
				long nowtime = System.currentTimeMillis();
				// end_time arrives in seconds and is scaled to milliseconds for comparison with
				// currentTimeMillis; for example, 1,700 becomes 1,700,000.
				long end_time = Long.valueOf(event.end_time)*1000;
				// A positive max_people means a limited quota, shown as taken/total. Zero or less
				// hides the count and disables the button, which keeps button_name as its text.
				if (Integer.valueOf(event.max_people)>0) {
					textNumber.setText("活动名额："+event.number+"/"+event.max_people);
					
					if (end_time>nowtime) {
						btnSignup.setEnabled(true);
						btnSignup.setText(event.button_name);
						btnSignup.setBackgroundResource(R.drawable.btn_bg_blue_270x88);
					}else {
						btnSignup.setEnabled(false);
						btnSignup.setText("活动结束");
						btnSignup.setBackgroundResource(R.drawable.btn_bg_gray);
					}
					
					// This check runs after the deadline check and overrides it: with 30 of 30
					// places taken and a future deadline, the button is first enabled and then
					// disabled as full.
					if (MsStringUtils.str2int(event.number)>=MsStringUtils.str2int(event.max_people)) {
						btnSignup.setEnabled(false);
						btnSignup.setText("人员已满");
						btnSignup.setBackgroundResource(R.drawable.btn_bg_gray);
					}
				}else {
					textNumber.setVisibility(View.GONE);
					btnSignup.setEnabled(false);
					btnSignup.setBackgroundResource(R.drawable.btn_bg_gray);
				}
				// Tips collect up to two reward lines joined by a newline. With reward 5 and
				// photograph_reward 0 only the first line appears, and with both zero the tips
				// view is hidden.
				String tips = "";
				if (Integer.valueOf(event.reward)>0) {
					tips = "成功报名奖励"+event.reward+"积分";
				}
				if (Integer.valueOf(event.photograph_reward)>0) {
					if (tips.length()>0) {
						tips = tips +"\n";
					}
					tips = tips+ "分享图片奖励"+event.photograph_reward+"积分";
				}
				if (tips.length()>0) {
					textTips.setText(tips);
				}else {
					textTips.setVisibility(View.GONE);
				}
				
				// Only the exact string "0" hides the share button; a negative photograph_reward
				// leaves the button visible even though no tip line is shown.
				if ("0".equals(event.photograph_reward)) {
					btnPichshare.setVisibility(View.GONE);
				}
				// The body is wrapped by getHtmlData so that images fit the screen width. It is given
				// as it is, so a '%' or '#' in it is not read as URL syntax.
				webview.loadDataWithBaseURL(null, getHtmlData(event.content), "text/html", "utf-8", null);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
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
	 * Replaced on each successful response and read only within that callback.
	 */
	InteractEvent event;
	
	/**
	 * Concatenates the body into the page without escaping, so its markup is rendered as given; a
	 * null body yields the text null.
	 */
	public static String getHtmlData(String bodyHTML) {
	    String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
	    return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
	
	/**
	 * Returns the image at the source URL, falling back to default_img_bg when the URL is
	 * malformed or reading it fails, and sizes the drawable to its intrinsic width and height.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
        	Log.e(TAG , "ImageGetter getDrawable source"+source);
        	Drawable d = getResources().getDrawable(R.drawable.default_img_bg);
        	try {
        		d = Drawable.createFromStream(new URL(source).openStream(), "src");
        	} catch (MalformedURLException e1) {
        		e1.printStackTrace();
        	} catch (IOException e1) {
        		e1.printStackTrace();
        	}
           
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
}
