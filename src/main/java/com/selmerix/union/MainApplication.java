/*
 * Application object that starts the map SDK, keeps one instance reachable through getInstance,
 * and wraps the default shared preferences as string settings in which an empty value means
 * absent. It also listens for finished downloads: a successful file whose name starts with
 * "gonghui", ends in ".apk" and carries this package's name and signing certificates is handed to
 * the system installer. LoadingActivity names its update downloads to pass that check.
 */
package com.selmerix.union;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.mslibs.utils.Preferences;

import java.io.File;
import java.util.Arrays;

public class MainApplication extends FrontiaApplication {
	
    private final String TAG = "MainApplication";  
    private final boolean DEBUG = Preferences.DEBUG;
    
	private static MainApplication mInstance = null;  
	private SharedPreferences mPrefs;
    private BroadcastReceiver OnDownloadDonereceiver;
	
    public MainApplication(){
	}  
	  
	//gain self instance of application  
    @Override
	public void onCreate(){  

    	super.onCreate();
    	Log.e(TAG, "MainApplication onCreate");
    	
		// get app preference
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
		// getInstance returns null until this line has run.
		mInstance = this;
		
		// for baidu map
		SDKInitializer.initialize(this);
		
		// init download listener
		loadDownloadReceiver();
	}  
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	// terminate download listener
    	if(OnDownloadDonereceiver != null){
    		unregisterReceiver(OnDownloadDonereceiver);
    	}
    }
	  
    
    //implement a static method to get the unique MainApplication instance  
    public static MainApplication getInstance(){  
        return mInstance;  
    } 

    // get app pref
	public SharedPreferences getPref(){
		return mPrefs;
	}

	// set app preference, empty value removes it
	public void setPreference(final String PrefId, final String value) {

		// Null and empty both remove the key, so a stored empty string never exists; commit writes
		// synchronously before returning.
		if(TextUtils.isEmpty(value)){
			mPrefs.edit().remove(PrefId).commit();
		}else{
			mPrefs.edit().putString(PrefId, value).commit();
		}
	}

	// get app preference , null will return when not exists
	public String getPreference(String PrefId) {

		String value = mPrefs.getString(PrefId, null);
		// Empty values are also reported as null, so callers need only a null check.
		if(TextUtils.isEmpty(value)){
			value = null;
		}

		return value;
	}
    
	// get token
	public String getToken(){
		String token = getPreference("local.token");
		
		if (TextUtils.isEmpty(token)) {
			token = null;
		}
		
		return token;
	}
	
	// check login status
	public boolean isLogged() {
		
		String token = getToken();
		// Logged in means a non-empty local.token; MainActivity's finish broadcast removes it.
		return !TextUtils.isEmpty(token);
	}
	
	
	
	public boolean needUpdate(){
		return true;
	}
	
	
    private void loadDownloadReceiver() {
 
    	OnDownloadDonereceiver = new BroadcastReceiver() {
			@SuppressLint("NewApi")
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					Log.e(TAG, "ACTION_DOWNLOAD_COMPLETE");
					// The id defaults to 0 when the extra is missing; the filename and signature
					// checks below decide whether the finished file is installed.
					Long dwnId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					Log.e(TAG, "got download id: " + dwnId);
					
					DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(dwnId);
						
					Cursor cur = manager.query(query);
					// An empty cursor skips installation; the cursor is closed after the check
					// either way.
					if (cur.moveToFirst()) {
						int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cur.getInt(columnIndex);
		 
						Log.e(TAG, "got cur.getInt(columnIndex):" + status);
						if (DownloadManager.STATUS_SUCCESSFUL == status) {
							String filePath = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		    				// COLUMN_LOCAL_URI holds a file URI, so its path part gives the file
		    				// on disk.
		    				File mFile = new File(Uri.parse(filePath).getPath());
		    				if(mFile.exists()){
		    					String filename = mFile.getName();
		    					Log.e(TAG, "got file:/" + mFile.getAbsolutePath());
		    					
								if(filename.endsWith(".apk") && filename.startsWith("gonghui") && isSignedAsThisApp(mFile)){
									// install the downloaded apk
									installPackage(mFile);	
								}
		    				}
						}
					}
					cur.close();
				}
			}
		};
    	
		registerReceiver(OnDownloadDonereceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    
    // the archive must be this package, signed with the same certificates as the installed app
    private boolean isSignedAsThisApp(File apk) {
    	PackageManager pm = getPackageManager();
    	PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    	// The archive must parse, declare signatures and carry this app's package name before any
    	// certificates are compared.
    	if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
    		return false;
    	}
    	try {
    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		// Arrays.equals needs the same signatures in the same order.
    		return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    public Boolean installPackage(File mFile) {
    	
		// Install the package
		Uri packageURI = Uri.fromFile(mFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK because
		// there is no calling activity to supply a task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		return true;
    }
    

}
