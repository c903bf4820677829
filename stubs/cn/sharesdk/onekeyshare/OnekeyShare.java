// Stand-in for ShareSDK's OnekeyShare: keeps the values and shares the text through the system chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String platform;
	private boolean silent;
	private boolean dialogMode;
	private boolean disableSSO;
	private int notificationIcon;
	private String notificationTitle;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	// ACTION_SEND of the title and text, through the chooser.
	public void show(Context context) {
		// Only the title and text are used. The other settings are stored but ignored, and the
		// callback never fires. OnekeyShare instead shows its own platform panel and reports each
		// outcome to the callback.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title));
	}
}
