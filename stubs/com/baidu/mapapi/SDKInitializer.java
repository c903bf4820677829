// Stand-in for Baidu Map's initializer: there is no map SDK to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
