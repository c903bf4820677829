/*
 * Base class for end-to-end screen tests. Before each test it starts an in-process server on a
 * free port and points Client.BASE_URL at it; after each test it stops the server. Requests run
 * asynchronously, so tests poll with waitFor, which drains the main looper between short sleeps
 * until a condition holds. Helpers sign members in by planting a token in both the server store
 * and the app preferences, replace routes to inject failures, start activities, and read
 * pull-to-refresh lists through their wrapped adapters. moreAfterAFailure drives a paged list
 * through a failed, an unparsable and a good get-more.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.selmerix.union.api.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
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
		// Port 0 lets the server pick a free port, which is read back through port().
		server = UnionServer.start(0);
		// This must be set before any screen starts, because Client reads BASE_URL on every
		// request.
		Client.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, at most 30 s (a loaded CI machine can be slow). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Idling once before the first check lets callbacks already posted run, so a condition
		// that is already true returns without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so a timeout fails with "timed out"
		// instead of returning silently.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Signs a seed member in as the app would keep it: the server's token in local.token. */
	protected Store.User signIn(String tel) {
		Store.User user = server.store.userByTel(tel);
		String token = "test-" + tel;
		// The server side: the store maps this arbitrary text to the member.
		server.store.tokens.put(token, user);
		// The app side: the same text is kept where the app stores its token.
		app.setPreference("local.token", token);
		return user;
	}

	/** The next request to path fails with 网络繁忙; later ones are served as before. */
	protected void failOnce(String path) {
		// The original route is saved before it is replaced, so later requests still reach the
		// real handler.
		UnionServer.Route real = server.routes.get(path);
		// A one-element array lets the lambda count down: the first call sees 1 and fails, and
		// later calls see 0 or less and go to the saved route.
		int[] fails = {1};
		server.route(path, r -> {
			if (fails[0]-- > 0) {
				throw new UnionServer.Fail("网络繁忙");
			}
			return real.handle(r);
		});
	}

	/** The latest dialog that is not a progress dialog, once it shows. */
	protected AlertDialog dialog() throws InterruptedException {
		// Progress dialogs are skipped because ProgressDialog is also an AlertDialog and often
		// shows while the wanted dialog is still pending.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the lifecycle through create, start and resume, so any request sent in
		// onCreate has already gone out when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** Starts cls for item id, as a list row does, and waits for it to load. */
	protected <T extends Activity> T open(Class<T> cls, String id) throws InterruptedException {
		return loaded(start(cls, new Intent(app, cls).putExtra("id", id)));
	}

	/** The screen, once its scrollView shows (its data has come). */
	protected <T extends Activity> T loaded(T a) throws InterruptedException {
		// Screens passed here must keep scrollView hidden until their data arrives; otherwise this
		// returns at once.
		waitFor(() -> a.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return a;
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next started Intent, checked to open cls. */
	protected Intent nextStarted(Class<?> cls) {
		Intent next = nextStarted();
		// Class names are compared. If no activity was started, next is null and this throws
		// NullPointerException instead of failing the assertion.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when no listener is attached, so this also asserts that the
		// view reacts to taps.
		assertTrue(v.performClick());
	}

	/** Taps id, chooses 相册选择 and answers the pick it starts with a small PNG; returns the pick Intent. */
	protected Intent pickPicture(Activity a, int id) throws Exception {
		click(a, id);
		AlertDialog how = dialog();
		assertEquals("什么方式上传图片呢?", shadowOf(how).getTitle());
		// The negative button is the album choice. The pick Intent is read only after the looper
		// has run the button's click.
		how.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 相册选择
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = nextStarted();
		File picture = new File(app.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A 40×30 PNG written to the cache gives the result a real file URI to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivers RESULT_OK with the file URI to the activity as the answer to the pick request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return pick;
	}

	/** The list's own adapter, without the pull-to-refresh header; null before it has one. */
	protected static ListAdapter adapter(Activity a, int listId) {
		ListAdapter ad = list(a, listId).getAdapter();
		// PullToRefreshListView wraps its adapter once it has a header, so the wrapped adapter is
		// unwrapped to count only data rows.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	protected static ListView list(Activity a, int listId) {
		return ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
	}

	protected static int rows(Activity a, int listId) {
		ListAdapter ad = adapter(a, listId);
		return ad == null ? 0 : ad.getCount();
	}

	/** The row at position, built by the list's adapter. */
	protected static View row(Activity a, int listId, int position) {
		// A fresh row is built with no convertView, so it shows the current data but is not the
		// view on screen.
		return adapter(a, listId).getView(position, null, list(a, listId));
	}

	/**
	 * Opens a paged list whose route path answers a full first page (its rows repeated to ten or more), then taps
	 * its "more" row three times: the first answer fails, the second does not parse, the third is the real next
	 * page. Returns the pages asked for: 1, 2, 2, 2 when a get-more that came to nothing asks for its page again.
	 */
	protected List<Integer> moreAfterAFailure(String path, Callable<Activity> open, int listId) throws Exception {
		UnionServer.Route real = server.routes.get(path);
		// The list is synchronized because the route lambda and the test may run on different
		// threads.
		List<Integer> pages = Collections.synchronizedList(new ArrayList<Integer>());
		server.route(path, r -> {
			pages.add(r.num("page"));
			// The real handler runs first on every request, so each one is counted and still gets
			// a real answer to change.
			List<Object> answer = new ArrayList<Object>((List<?>) real.handle(r));
			// The second request, the first get-more, fails after its page has been recorded.
			if (pages.size() == 2) {
				throw new UnionServer.Fail("busy");
			}
			// Only the first page is padded, by doubling, so a short seed list reaches ten or more
			// rows and the list shows its more row; for example 3 rows become 6 and then 12. An
			// empty answer is left alone, since doubling it would never grow it.
			while (pages.size() == 1 && !answer.isEmpty() && answer.size() < 10) {
				answer.addAll(answer);
			}
			// The third request gets text that is not a list, which tests a parse failure; the
			// fourth gets the real page.
			return pages.size() == 3 ? "x" : answer;
		});
		Activity a = open.call();
		for (int i = 0; i < 3; i++) {
			// Each tap waits until the more row is back and no dialog shows, so it comes after the
			// previous request has settled.
			waitFor(() -> more(a, listId) && !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(row(a, listId, rows(a, listId) - 1).performClick());
		}
		// The loop ends when the more row is gone and no dialog shows, which means the real short
		// page has arrived.
		waitFor(() -> !more(a, listId) && !ShadowDialog.getLatestDialog().isShowing());
		return pages;
	}

	/** Whether the list's last row is its "more" row. */
	private static boolean more(Activity a, int listId) {
		int n = rows(a, listId);
		// The more row is recognised by its title view, which data rows lack.
		return n > 0 && row(a, listId, n - 1).findViewById(R.id.list_item_getmore_title) != null;
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
