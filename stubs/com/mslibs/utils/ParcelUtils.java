// Replacement, written from its callers, for the in-house mslibs library: String to and from a Parcel.
package com.mslibs.utils;

import android.os.Parcel;

public class ParcelUtils {

	public static void writeStringToParcel(Parcel dest, String s) {
		dest.writeString(s);
	}

	public static String readStringFromParcel(Parcel in) {
		return in.readString();
	}
}
