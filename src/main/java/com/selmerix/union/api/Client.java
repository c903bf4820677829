/*
 * Routes every request through one shared asynchronous HTTP client and builds the full URL by
 * joining BASE_URL and the relative path. BASE_URL is read on every call, so changing it redirects
 * all later requests.
 */
package com.selmerix.union.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends every Api request to the app's server: base URL plus the relative path.
 */
public class Client {

	// The server's base URL; a test may point it elsewhere.
	public static String BASE_URL = System.getProperty("union.server", "http://127.0.0.1:8686/");

	/**
	 * A single client instance serves the whole process, and every get and post goes through it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(BASE_URL + path, params, handler);
	}

	// Multipart when the params hold a file.
	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(BASE_URL + path, params, handler);
	}
}
