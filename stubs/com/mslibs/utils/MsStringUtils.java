// Replacement, written from its callers, for the in-house mslibs library: string helpers.
package com.mslibs.utils;

public class MsStringUtils {

	// 0 for null or non-numeric text.
	public static int str2int(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
