/*
 * Shows the startup screen. It asks the server for the latest version through Api.ping, and the
 * callback either offers to download a newer APK or moves on through showNext. showNext shows a
 * three-page guide the first time a given app version runs; otherwise it goes straight to
 * gotoMain. gotoMain records the version and opens the sign-in screen or the main tab screen,
 * depending on whether a token is stored. The guide's last page also calls gotoMain.
 * current_version is set before the ping starts because the callback compares the server's version
 * against it.
 */
package com.selmerix.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.PingResponse;
import com.selmerix.union.user.SigninActivity;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.PagerIndicator;

import java.util.Random;

public class LoadingActivity extends FLActivity {
	
	private final String TAG = "LoadingActivity";
	
	ViewPager viewPager;
    PagerIndicator pagerIndicator;
    GuidePagerAdapter mGuidePagerAdapter;
    
	boolean DeviceIsSignup = false;
	boolean UserIsSignin = false;
	
	private String current_version;
	boolean needUpdate = false;
	/**
	 * True when the stored first-run flag is missing or names a different version than
	 * current_version; showNext uses it to choose between the guide and gotoMain.
	 */
	boolean isFirstRun = false;
    private AlertDialog.Builder mBuilder;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.TAG = TAG;
		
		setContentView(R.layout.activity_loading);
		// bindListener attaches listeners to the views that linkUiVar looks up, so linkUiVar has
		// to run first.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void linkUiVar() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerIndicator = (PagerIndicator) findViewById(R.id.pagerIndicator);
		pagerIndicator.update(mActivity);
		// The indicator stays hidden until showNext attaches the guide adapter and sets the page
		// count.
		pagerIndicator.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void bindListener() {
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageIndex) {
				// update pager indicator selected
				pagerIndicator.setPagerIndex(pageIndex);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				// Stops the parent from intercepting the gesture so swipes reach the pager;
				// returning false still leaves the event to the ViewPager's own handling, and the
				// empty cases change nothing.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					break;
				}

				return false;
			}
		});
		
	}
	
	@Override
	public void ensureUi() {
		
		// get current version
        current_version = getVersion();
		
		// The version is read before this call because the ping callback compares it with the
		// version the server reports.
		checkVersion();
		
		// The flag holds the version that last reached gotoMain; for example, a stored "1.2" with
		// current "1.3" makes isFirstRun true and shows the guide again, while a value matching
		// current_version, ignoring case, skips it.
		String firstrun = mApp.getPreference("app.firstrun.flag");
		if(!TextUtils.isEmpty(firstrun)){
			if(firstrun.equalsIgnoreCase(current_version)){
				isFirstRun = false;
			}else{
				isFirstRun = true;
			}
		}else{
			isFirstRun = true;
		}
	}

	/**
	 * Called from the ping callback on each path that lets the user continue: no update needed,
	 * update declined, or request failed.
	 */
	public void showNext(){
		if(isFirstRun){
			mGuidePagerAdapter = new GuidePagerAdapter(this.mActivity, this.mContext);
			viewPager.setAdapter(mGuidePagerAdapter);
			pagerIndicator.setPagerCount(mGuidePagerAdapter.getCount());
			pagerIndicator.setVisibility(View.VISIBLE);
		}else{
			gotoMain();
		}		
	}
	

	public void gotoMain(){
		Log.e(TAG, "gotoMain");
		// Storing the current version here means the guide is shown at most once per version,
		// whether the user finished it or never saw it.
		mApp.setPreference("app.firstrun.flag", current_version);
		
		// The user counts as signed in when MainApplication holds a non-empty token; either way
		// this screen is finished, so Back does not return to it.
		UserIsSignin = mApp.isLogged();
		if(!UserIsSignin){
			Intent intent = new Intent();
	        intent.setClass(mActivity, SigninActivity.class);
	        mActivity.startActivity(intent);
	        mActivity.finish();
		}else{
	        Intent intent = new Intent();
	        intent.setClass(mActivity, MainActivity.class);
	        mActivity.startActivity(intent);
	        mActivity.finish();
		}
        
	}
	
	/**
	 * Serves the guide pages; each page is a freshly inflated layout that is itself the page key,
	 * so isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	class GuidePagerAdapter extends PagerAdapter{

		private String TAG = "GuidePagerAdapter";
		public LayoutInflater mInflater;
		public Context mContext;
	    public Activity mActivity;

	    
	    public GuidePagerAdapter(Activity activity, Context context){
	    	
	    	this.mActivity = activity;
	    	this.mContext = context;
	    	
	    	mInflater = this.mActivity.getLayoutInflater();
	    }
	    
		@Override
		public int getCount() {
			// The fixed count keeps positions within 0 to 2, the only cases the switch in
			// instantiateItem maps to a layout.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
	        int resource = 0;
	        switch (position) {
	            case 0:
	                resource = R.layout.guide_item_1;
	                break;
	            case 1:
	                resource = R.layout.guide_item_2;
	                break;
	            case 2:
	                resource = R.layout.guide_item_3;
	                break;
	        }
			
			View view = mInflater.inflate(resource, null);
			// Only the last page carries the start button, which leaves the guide through
			// gotoMain.
			if(position == 2){

				Button btn = (Button) view.findViewById(R.id.btnStart);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						gotoMain();
					}					
				});
			}
			
			((ViewPager) container).addView(view);
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		
	}


	public void checkVersion(){
		// The result arrives in callback below, which decides between the update dialog and
		// showNext.
		Api mApi = new Api(callback);
		mApi.ping();
	}
	
	// Dotted versions compared part by part as numbers ("1.10" is after "1.9"); a part that is no
	// number compares as text.
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing trailing part counts as "0", so "1.0" and "1" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Numeric parts are limited to 18 digits so parseLong cannot overflow; "1.9" against
			// "1.10" ties at i=0 and then gives a negative result at i=1 because 9 is less than
			// 10.
			int d = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Handles the ping response; a parse failure leaves r null and shows a dialog whose only
	 * button finishes the activity, while a failed request goes to onFailure, which continues.
	 */
	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Log.e(TAG, "onSuccess");
			
			Gson gson = new Gson();
			PingResponse r = null;
			try {
				r = gson.fromJson(response, PingResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			if (r == null) {
				//notice user
                mBuilder = new AlertDialog.Builder(LoadingActivity.this)
                .setTitle("获取不到数据")
				.setMessage("无法连接到服务器");
                mBuilder
               .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // finish current activity
                       finish();
                   }
               }).show();
			}else{
				final String version = r.version;
				final String url = r.url;
				Log.e(TAG, "version:" +version+" current_version"+current_version);
				// A missing version or url skips the update. The versions are compared part by
				// part as numbers: server "1.10" against current "1.9" offers the update, and
				// equal versions do not.
				if(TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || compareVersion(current_version, version) >= 0){
					Log.e(TAG, "no need update");
					// No need to update
					showNext();
				}else{
					//notice user
	                mBuilder = new AlertDialog.Builder(LoadingActivity.this)
	                .setTitle("升级应用程序")
					.setMessage("程序有新的版本可用, 现在就升级吗?");
	                mBuilder
	               .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
	                   // This button only enqueues the download and does not call showNext, so the
	                   // app stays on this screen; installing is left to MainApplication's
	                   // download-complete receiver, which accepts only files whose name starts
	                   // with "gonghui" and ends in ".apk".
	                   @SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int whichButton) {
	                       // 生成随机文件名,下载apk文件
	                	   
	                	    Random ran = new Random(System.currentTimeMillis());
	                	    // The random number, below 100000, makes a clash with an earlier
	                	    // download's name unlikely; the prefix and extension must keep
	                	    // matching what the receiver checks.
	                	    String filename = "gonghui."+ran.nextInt(100000)+".apk";
	                       	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));                       	
	    					request.setDescription("5.1梦想家手机客户端");
	    					request.setTitle("开始下载新版本");
	    					String downloaddir = Environment.DIRECTORY_DOWNLOADS;
	    					if(downloaddir.contains("://")){
	    					    downloaddir = "download";
	    					}
	    					
	    					Log.e(TAG, "url="+url+" dir:"+downloaddir+" filename:"+filename);
	    					
	    					// save the download in the public download dir
	    					Environment.getExternalStoragePublicDirectory(downloaddir).mkdir();  
	    					// The mkdir call above creates the public folder before the request
	    					// points into it; on a folder that already exists it just returns
	    					// false.
	    					request.setDestinationInExternalPublicDir(downloaddir, filename);    					
	    					
	    					// Start download
	    					DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
	    					// The id returned here is not kept; the completion broadcast carries
	    					// it back to MainApplication's receiver.
	    					manager.enqueue(request);
	    					
	    					// notice user
	    					NotificationsUtil.ToastLongMessage(mContext, "开始下载新版本");
	                   }
	               }).setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                           dialog.cancel();
	                           
	                           // should let user continue
	                           showNext();
	                   }
	               }).show();
				}

			}		
			
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			Log.e(TAG, "onFailure");

			// should let user continue
			showNext();
		}
	};
	
	
}
