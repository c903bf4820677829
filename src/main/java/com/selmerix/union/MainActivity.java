/*
 * Hosts the five main tabs and keeps the push service in step with the signed-in user. On creation
 * it builds the tabs, registers a receiver for the finish action, starts push binding and requests
 * the user's info. The info callback turns the user's level_id into a push tag, replacing the tag
 * for the stored level when it changed. The finish broadcast ends the session: it stops push,
 * removes the stored token and level, and closes the screen. The receiver is registered in
 * onCreate and removed in onDestroy, so the two calls must stay paired.
 */
package com.selmerix.union;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.api.Api;
import com.selmerix.union.tab.TabBusinessActivity;
import com.selmerix.union.tab.TabHomeActivity;
import com.selmerix.union.tab.TabInteractActivity;
import com.selmerix.union.tab.TabMyActivity;
import com.selmerix.union.tab.TabQuestionActivity;
import com.selmerix.union.type.UserInfo;
import com.selmerix.union.utils.PushUtils;
import com.selmerix.union.utils.TableOperate;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;

import java.util.List;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener{
	
    public Activity mActivity;
    private TabHost mTabHost;
    private MainApplication mainApp;
    private final String TAG = "MainActivity";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_main);
        mActivity = this;

		// A new instance starts with mTabHost null, so this only trips if onCreate runs again on
		// the same object.
		if (mTabHost != null) {
			throw new IllegalStateException("Trying to intialize already initializd TabHost");
		}
		mTabHost = getTabHost();
		mainApp = (MainApplication) getApplication();
        
        // init tabhost
        initTabHost();
        
		// Any broadcast with this action ends the session through mEvtReceiver below.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.juyuan.union.finish");
        registerReceiver(mEvtReceiver, filter);
        
        // init push
        initialPush();
        
        // try to get user level
        Api mApi = new Api(callback, mainApp);
        // The response arrives in callback, which uses mainApp, so mainApp is assigned above
        // before this request.
        mApi.getUserInfo();
        
    }

    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	
    	unregisterReceiver(mEvtReceiver);
    }
    
    
    private void initTabHost() {
		
        // The fourth argument of each call is the tab tag; selectTabHost switches tabs by these
        // same strings, such as "home" or "my".
        TableOperate.addTab(mTabHost, "首页", R.drawable.tab_selector_home,
                "home", new Intent(this, TabHomeActivity.class));
        TableOperate.addTab(mTabHost, "商家", R.drawable.tab_selector_business,
                "store", new Intent(this, TabBusinessActivity.class));
        TableOperate.addTab(mTabHost, "互动", R.drawable.tab_selector_interact,
                "client", new Intent(this, TabInteractActivity.class));
        TableOperate.addTab(mTabHost, "答题", R.drawable.tab_selector_answer,
                "msg", new Intent(this, TabQuestionActivity.class));
        TableOperate.addTab(mTabHost, "我的", R.drawable.tab_selector_user,
                "my", new Intent(this, TabMyActivity.class));
        
        // Build.VERSION.SDK is a string, so it is parsed before the comparison; below Donut the
        // tab content's padding is cleared.
        if ((new Integer(Build.VERSION.SDK)).intValue() < Build.VERSION_CODES.DONUT) {
			FrameLayout flTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
			flTabContent.setPadding(0, 0, 0, 0);
		}
	}
    
    
	public void selectTabHost(String tabId) {
		mTabHost.setCurrentTabByTag(tabId);
	}
	
	@Override
	public void onTabChanged(String arg0) {
		
	}
	

    /**
     * 用户信息失效时清除登录状态并退出
     */
    public BroadcastReceiver mEvtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.juyuan.union.finish")) {
            	// stop push
            	stopPush();
            	
            	// clean shared preference
            	mainApp.setPreference("local.token", null);
				// MainApplication.setPreference removes a key when given null; with the token gone
				// isLogged returns false, so LoadingActivity sends the next launch to sign-in.
				mainApp.setPreference("local.level", null);
				
				// notice user then finish
				NotificationsUtil.ToastLongMessage(mActivity.getBaseContext(),
						"用户信息己失效, 请重新打开程序");
				finish();
            }
        }
    };

    
	// init Push
	private void initialPush(){
		
		// for push
        if (!PushUtils.hasBind(getApplicationContext())) {
            Log.e(TAG, "initialPush");
            // Binding starts only when PushUtils reports none, using the value
            // PushUtils.getMetaValue returns for "api_key".
            PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(this,"api_key"));
        }
	}

	private void stopPush(){
		
		// for push
        if (PushUtils.hasBind(getApplicationContext())) {
            Log.e(TAG, "stopPush");
            PushManager.stopWork(getApplicationContext());
        }
	}
	
	private void listPushTags(){
        if (PushUtils.hasBind(getApplicationContext())) {
        	PushManager.listTags(getApplicationContext());
        }
	}
	
	private void delPushTags(String tagStr){
		// An empty tag string, such as the null getLevelTag returns for an unknown level, deletes
		// nothing.
		if(!TextUtils.isEmpty(tagStr)){
			if (PushUtils.hasBind(getApplicationContext())) {
	        	List<String> Alltags = PushUtils.getTagsList(tagStr);
	        	PushManager.delTags(getApplicationContext(), Alltags);
	        }
		}
	}
	
	private void clearPushTags(){
		
        if (PushUtils.hasBind(getApplicationContext())) {
    		// Lists every tag getLevelTag can produce, so all level tags are removed whatever
    		// level was stored.
    		String tagStr = "levelOne,levelTwo,levelThree,levelFour,levelFive";
        	List<String> Alltags = PushUtils.getTagsList(tagStr);
        	PushManager.delTags(getApplicationContext(), Alltags);
        }
	}
	
	private void setPushTags(String tagStr){

        if (PushUtils.hasBind(getApplicationContext())) {
            List<String> tags = PushUtils.getTagsList(tagStr);
        	PushManager.setTags(getApplicationContext(), tags );
        }
	}
	
	
    // handles the user info response
    CallBack callback = new CallBack() {
    	
		@Override
		public void onSuccess(String response) {
			
			Log.e(TAG, "response:" + response);
			
			Gson gson = new Gson();
			UserInfo user = null;
			try {
				user = gson.fromJson(response, UserInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// A response Gson cannot parse leaves user null and changes neither preferences nor
			// tags.
			if (user != null) {
				String level = mainApp.getPreference("local.level");
				// The old tag is deleted only when the stored level is missing or differs; with
				// none stored, getLevelTag gives null and delPushTags does nothing. Example:
				// stored "2" and server "3" deletes levelTwo and stores "3".
				if(TextUtils.isEmpty(level) || !level.equalsIgnoreCase(user.level_id)){
					// clear old push tag
					String levelTag = getLevelTag(level);
					delPushTags(levelTag);
					
					// store level info to local preferences
					mainApp.setPreference("local.level", user.level_id);
				}
				// reset new push tag
				String newtags = getLevelTag(user.level_id);
				// The tag for the current level is set on every parsed response, even when the
				// level is unchanged.
				setPushTags(newtags);
				
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);

			Log.e(TAG, "message:" + message);
		}
	};
	
	
	private String getLevelTag(String level_id){
		Log.e(TAG, "got levelid" + level_id);
		// Maps level ids "1" to "5" to their tag names; any other value, including null, gives
		// null.
		return "5".equalsIgnoreCase(level_id) ? "levelFive" :
				"4".equalsIgnoreCase(level_id) ? "levelFour" :
				"3".equalsIgnoreCase(level_id) ? "levelThree" :
				"2".equalsIgnoreCase(level_id) ? "levelTwo" :
				"1".equalsIgnoreCase(level_id) ? "levelOne" : null;
	}
}
