// Replacement, written from its callers, for the in-house mslibs library: base of api.Api, hands parse's result to the CallBack.
package com.mslibs.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

import cz.msebera.android.httpclient.Header;

public abstract class BaseApi {

	protected CallBack mCallBack;

	// Passed by Api to Client.get/post; answers come back on the thread that made the Api.
	protected AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			if (mCallBack == null) {
				return;
			}
			String data;
			try {
				data = parse(body == null ? "" : new String(body, StandardCharsets.UTF_8));
			} catch (ResponseException e) {
				mCallBack.onFailure(e.getMessage());
				return;
			} catch (JSONException e) {
				mCallBack.onFailure("收到了错误的格式");
				return;
			}
			mCallBack.onSuccess(data);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			if (mCallBack != null) {
				mCallBack.onFailure("网络异常，请稍后再试");
			}
		}
	};

	public BaseApi() {
	}

	public BaseApi(CallBack callBack) {
		mCallBack = callBack;
	}

	// Attachment for the CallBack, read back with getExtra().
	public void setExtra(Object o) {
		mCallBack.setExtra(o);
	}

	public abstract String parse(String response) throws ResponseException, JSONException;

	public abstract void onStart();

	public abstract void onSuccess();

	public abstract void onFailure(String message, int type);

	public abstract void start();

	public abstract void retry();
}
