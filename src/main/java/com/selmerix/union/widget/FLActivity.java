/*
 * Base class for the app's foreground activities. onCreate registers a receiver for the finish
 * action, so one broadcast closes every live subclass instance, and onDestroy unregisters it.
 * BuildImageDialog stores a CallBack and lets the user pick camera or gallery. onActivityResult
 * then resamples the chosen picture into one shared temp file on external storage, decodes it,
 * hands bitmap and path to the callback and clears it. Sharing is built on ShareSDK's OnekeyShare,
 * either with the fixed invitation content or with caller-supplied content.
 */
package com.selmerix.union.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.mslibs.api.CallBack;
import com.mslibs.utils.ImageUtils;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.CActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 前台页面基类
 */
public abstract class FLActivity extends CActivity {

	/**
	 * Cleared by nullString just before it finishes the activity.
	 */
	public boolean isRegisteredReceiver = true;
	public MainApplication mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the application object exposed by the base class is a MainApplication.
		mApp = (MainApplication) mainApp;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.juyuan.union.finish");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mEvtReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEvtReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		String className = getClass().getName();
		Log.e("MSActivity", "OnResume() : " + className);
		super.onResume();
	}

	/**
	 * Returns null, and logs the key, when the launching intent has no such extra.
	 */
	public String getExtraString(String key) {
		String value = null;
		if (getIntent().hasExtra(key)) {
			value = getIntent().getStringExtra(key);
		} else {
			Log.e(TAG, "not exsit for key:" + key);
		}
		return value;
	}

	/**
	 * Returns true after finishing the activity when value is null or empty, so a caller should
	 * stop its setup on true.
	 */
	public boolean nullString(String value) {
		if (TextUtils.isEmpty(value)) {
			Log.e(TAG, "need not null value");
			isRegisteredReceiver = false;
			finish();
			return true;
		} else {
			return false;
		}
	}

	public BroadcastReceiver mEvtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching this action finishes only this instance; each open subclass has its own
			// receiver, so all of them close.
			if (intent.getAction().equals("action.juyuan.union.finish")) {
				FLActivity.this.finish();
			}
		}
	};

	// 相机拍摄图片
	@Override
	public void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to tmp_upload.jpg on external storage; request code 990
		// is matched in onActivityResult.
		Uri mImageCaptureUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "tmp_upload.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, 990);
	}

	@Override
	public void startGalleryIntent() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 991 is handled in onActivityResult. Any exception here, such as no app
			// to handle the pick, is swallowed and nothing happens.
			startActivityForResult(intent, 991);
		} catch (Exception ex) {
		}

	}

	CallBack callback = null;

	// 上传照片
	public void BuildImageDialog(Context context, CallBack _callback) {
		// The callback stays in the field until a result arrives; opening the dialog again
		// replaces it.
		callback = _callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("什么方式上传图片呢?");
		builder.setPositiveButton("拍照上传", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startCameraIntent();
			}
		});
		builder.setNegativeButton("相册选择", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startGalleryIntent();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result clears callback; after a cancelled pick the old one stays until the
		// next dialog replaces it.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 990:
				try {
					String mImagePath = Environment
							.getExternalStorageDirectory() + "/tmp_upload.jpg";
					// Source and target are the same path, so the camera file is overwritten by
					// its resampled copy.
					ImageUtils.resampleImageAndSaveToNewLocation(mImagePath,
							mImagePath, 800);
					Bitmap bmp = BitmapFactory.decodeFile(mImagePath);

					if (callback != null) {
						// The bitmap is set as the extra before onSuccess is called with the path.
						callback.setExtra(bmp);
						callback.onSuccess(mImagePath);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					NotificationsUtil.ToastMessage(getBaseContext(), "无法读入图片");
				}
				break;

			case 991:
				try {
					Uri uri = data.getData();
					String urlScheme = uri.getScheme();
					String pathInput = uri.getPath();

					// A file URI gives the path directly, and a content URI is resolved through
					// the MediaStore DATA column. Any other scheme keeps uri.getPath().
					if (urlScheme.equals(ContentResolver.SCHEME_FILE)) {
						pathInput = uri.getPath();
					} else if (urlScheme
							.equals(ContentResolver.SCHEME_CONTENT)) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj,
								null, null, null);
						try {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							pathInput = cursor.getString(column_index);
						} finally {
							// The cursor is closed in finally, even when the column lookup throws.
							cursor.close();
						}
					}

					// An empty path shows a toast, and the callback is not called.
					if (!TextUtils.isEmpty(pathInput)) {
						String mImagePath = Environment
								.getExternalStorageDirectory()
								+ "/tmp_upload.jpg";
						// The gallery original is left as it is. The resampled copy goes to the
						// same temp file the camera uses, so each pick overwrites the one before.
						ImageUtils.resampleImageAndSaveToNewLocation(
								pathInput, mImagePath, 800);
						Bitmap bmp = BitmapFactory.decodeFile(mImagePath);
						if (callback != null) {
							callback.setExtra(bmp);
							callback.onSuccess(mImagePath);
						}
					} else {
						NotificationsUtil.ToastMessage(getBaseContext(),
								"无法读入图片");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					NotificationsUtil.ToastMessage(getBaseContext(), "无法读入图片");
				}
				break;
			}
			// Cleared for both request codes, so each stored callback fires at most once.
			callback = null;
		}
	}

	/**
	 * Writes the bitmap as PNG data into the same tmp_upload.jpg temp file. PNG ignores the
	 * quality value, and any write failure is silently swallowed.
	 */
	public void saveBitmap(Bitmap image) {
		// get path to Environment.getExternalStorageDirectory()
		File pictureFile = new File(Environment.getExternalStorageDirectory(),
				"tmp_upload.jpg");
		// write the bytes in file

		try {
			OutputStream outStream = new FileOutputStream(pictureFile);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
		}
	}

	public void showProgress(String title, String message) {
		showProgressDialog(title, message);
	}

	@Override
	public void dismissProgress() {
		dismissProgressDialog();
	}

	/**
	 * Shares the fixed invitation title, text and logo link to the named platform. The listener
	 * only logs the outcome.
	 */
	public void showShare(String platformname) {

		final String HD_URL="http://www.union-app.example/app/";  
		String title = "邀请您加入5.1梦想家";
		String text = "【51梦想家-示例单位】攒分攒钱攒知识，吃喝玩乐全覆盖，享5-8折优惠，立即下载 "
				+HD_URL;
		String image = "http://static.union-app.example/assets/front/images/logo.png"; 
				
		PlatformActionListener listener =new PlatformActionListener() {
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e(TAG,"onComplete");
			}
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				throwable.printStackTrace();
				Log.e(TAG,"onError");
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				Log.e(TAG,"onCancel");
			}
		};
		
		
		showShare(false, title, HD_URL, text, image, platformname, listener);

	}
	
	/**
	 * @param silent
	 *            是否静默分享
	 * @param platformname
	 *            分享的平台
	 */
	public void showShare(boolean silent, String title, String url,
			String text, String image, String platformname,PlatformActionListener callback) {
		// The SDK is initialised before each share is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,mContext.getString(R.string.app_name)); 
		// 标题
		oks.setTitle(title);  
		// 标题的网络链接
		oks.setTitleUrl(url);  
		// 分享文本
		oks.setText(text);  
		// 链接
		oks.setUrl(url);     
		oks.setSilent(silent);
		// Nothing is shown when platformname is empty; the share opens only for a named platform,
		// as a dialog and with SSO turned off.
		if(!TextUtils.isEmpty(platformname)){
			oks.setPlatform(platformname);
			// 令编辑页面显示为Dialog模式  
			oks.setDialogMode();
			oks.disableSSOWhenAuthorize();

			// A null listener leaves the share without a callback.
			if(callback!=null){
				oks.setCallback(callback);
			}
			oks.show(mContext);
		}  
		
	}

}
