// Replacement, written from its callers, for the in-house mslibs library: toast helpers.
package com.mslibs.utils;

import android.content.Context;
import android.widget.Toast;

public class NotificationsUtil {

	public static void ToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLongMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
