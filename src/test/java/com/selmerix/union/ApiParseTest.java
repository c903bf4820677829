/*
 * Robolectric tests that feed raw response envelopes to Api.parse. success 1 returns the data
 * member as JSON text. success 0 throws ResponseException with the message and records the code on
 * the callback, and code 400 also broadcasts the finish action.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mslibs.api.CallBack;
import com.mslibs.api.ResponseException;
import com.selmerix.union.api.Api;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Api.parse reads the server's envelope. */
@RunWith(RobolectricTestRunner.class)
public class ApiParseTest {

	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	/**
	 * An empty callback; parse records the error code on it, and the failure test reads it back.
	 */
	private final CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String data) {
		}
	};

	@Test
	public void successGivesData() throws Exception {
		Api api = new Api(callback, app);
		assertEquals("{\"id\":3}", api.parse("{\"message\":\"\",\"data\":{\"id\":3},\"success\":1}"));
		// Array data comes back as its JSON text, and the message member may be absent.
		assertEquals("[]", api.parse("{\"success\":1,\"data\":[]}"));
	}

	@Test
	public void failureThrowsTheMessageAndPassesTheCode() throws Exception {
		Api api = new Api(callback, app);
		try {
			api.parse("{\"success\":0,\"message\":\"您还未注册\",\"data\":\"\",\"code\":500}");
			fail();
		} catch (ResponseException e) {
			assertEquals("您还未注册", e.getMessage());
		}
		assertEquals(500, callback.getCode());
		// Code 500 sends no broadcast; the next test checks that code 400 does.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		try {
			api.parse("{\"success\":true,\"data\":\"\"}");
			fail();
		} catch (JSONException e) {
			// success must be the number 1
		}
	}

	@Test
	public void code400SignsOut() throws Exception {
		try {
			new Api(callback, app).parse("{\"success\":0,\"message\":\"token\",\"data\":\"\",\"code\":400}");
			fail();
		} catch (ResponseException e) {
			assertEquals("token", e.getMessage());
		}
		// The broadcast from the 400 answer is the first one this test's application sent.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("action.juyuan.union.finish", sent.getAction());
	}
}
