// Replacement, written from its callers, for the in-house mslibs library: the result callback of BaseApi.
package com.mslibs.api;

import android.util.Log;

public abstract class CallBack {

	private Object extra;
	private int code;

	public abstract void onSuccess(String data);

	// Default only logs; callers show their own notice.
	public void onFailure(String message) {
		Log.e("CallBack", "onFailure: " + message);
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
