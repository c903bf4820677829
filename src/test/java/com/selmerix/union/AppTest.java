package com.selmerix.union;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selmerix.union.api.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import server.Store;
import server.UnionServer;

/** Starts the server replacement in-process for each test and waits for its answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected UnionServer server;
	protected MainApplication app;

	@Before
	public void startServer() throws Exception {
		server = UnionServer.start(0);
		Client.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Signs a seed member in as the app would keep it: the server's token in local.token. */
	protected Store.User signIn(String tel) {
		Store.User user = server.store.userByTel(tel);
		String token = "test-" + tel;
		server.store.tokens.put(token, user);
		app.setPreference("local.token", token);
		return user;
	}

	/** The latest dialog that is not a progress dialog, once it shows. */
	protected AlertDialog dialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}
}
