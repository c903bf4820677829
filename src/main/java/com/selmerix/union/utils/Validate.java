/*
 * Static helpers that check mobile numbers and turn epoch-second text into local date strings.
 */
package com.selmerix.union.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Validate {

	// 11 digits starting with 1
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	// epoch seconds text → yyyy-MM-dd
	public static String timeToString(String time) {
		return format(time, "yyyy-MM-dd");
	}

	// epoch seconds text → yyyy-MM-dd HH:mm
	public static String timeToString2(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	// Null gives "", other non-numeric text comes back unchanged.
	private static String format(String time, String pattern) {
		if (time == null) {
			return "";
		}
		try {
			// Surrounding spaces are trimmed before parsing, so " 0 " is accepted.
			long seconds = Long.parseLong(time.trim());
			// Seconds are multiplied by 1000 to get Date's milliseconds. The default time zone
			// decides the day, so the same text can give different dates on different devices.
			return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
