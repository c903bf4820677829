// Stand-in for Baidu push: no push service here, every call does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

	/**
	 * No bind or tag result ever reaches a receiver, unlike Baidu push, which reports these to the
	 * app's push receiver.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void stopWork(Context context) {
	}

	public static void listTags(Context context) {
	}

	public static void setTags(Context context, List<String> tags) {
	}

	public static void delTags(Context context, List<String> tags) {
	}
}
