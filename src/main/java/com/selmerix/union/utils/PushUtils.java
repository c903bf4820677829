/*
 * Static helpers for push setup. One reads a bind flag from the default shared preferences, one
 * looks up manifest meta-data, and one splits comma-separated tag text.
 */
package com.selmerix.union.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {

	// Set by the push receiver once push is bound.
	public static boolean hasBind(Context context) {
		// Returns false when the flag has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}

	// A meta-data value from the manifest, or null.
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data; a key that is absent
			// also gives null.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// "a,b,c" → [a, b, c]
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		// Blank pieces are dropped, so "a,,b , " gives [a, b]. A null originalText throws
		// NullPointerException.
		for (String tag : originalText.split(",")) {
			if (tag.trim().length() > 0) {
				tags.add(tag.trim());
			}
		}
		return tags;
	}
}
