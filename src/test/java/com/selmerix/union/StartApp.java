/*
 * Runs the app interactively on Robolectric: it opens the launcher Intent, then reads one command
 * per line from stdin and acts on the top screen. After each command, settle runs the main looper
 * and collects Intents that name no screen. It then pushes newly started screens and pops finished
 * ones, and finally prints the top screen's views, tabs, sent Intents, new toast and open dialog.
 * The stack field mirrors Android's back stack, with a tab host's current screen kept directly
 * above the host. The rest of the code relies on that order.
 */
package com.selmerix.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.UnionServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the launcher activity from the manifest, then the
 * Intents the app itself sends. Prints each screen, with what it sent to other apps, and reads commands (type, tap, select,
 * swipe, scroll, pick, tab, back, quit) from stdin.
 * Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Every open screen as a controller, oldest first; top() is the last one, and the input loop
	 * stops when the list empties.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private int toasts;
	// Robolectric's TabHost keeps the tabs but starts none: the current tab's screen is opened above its host.
	private final List<TabHost.TabSpec> tabs = new ArrayList<TabHost.TabSpec>();
	/**
	 * The tab screen currently open; it always sits directly above its TabActivity in stack.
	 */
	private Activity tabChild;
	// Intents that name no screen (a call, a share, a gallery pick), printed with the next screen
	private final List<Intent> sent = new ArrayList<Intent>();
	/**
	 * The pending ACTION_GET_CONTENT Intent that the pick command answers; null when none is
	 * waiting.
	 */
	private Intent picking;

	public static void main(String[] args) {
		// Set before JUnitCore starts the Robolectric runner, so the runner reads it when it
		// loads.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Starts the bundled server only when the union.server property is unset.
		if (System.getProperty("union.server") == null) {
			UnionServer.start(8686);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			// At most three parts, so "type name Zhang Wei" keeps its spaces in cmd[2], while rest
			// keeps everything after the command word for tap and pick.
			String[] cmd = line.trim().split("\\s+", 3);
			String rest = line.trim().replaceFirst("^\\S+\\s*", "");
			try {
				if (cmd[0].equals("quit")) {
					break;
				} else if (cmd[0].equals("type")) {
					((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
				} else if (cmd[0].equals("select")) {
					AdapterView<?> spinner = (AdapterView<?>) find(cmd[1]);
					spinner.setSelection(Integer.parseInt(cmd[2]));
				} else if (cmd[0].equals("tap")) {
					tap(rest);
				} else if (cmd[0].equals("pick")) {
					// answers the pending gallery pick with the file, as the gallery would
					File file = new File(rest).getAbsoluteFile();
					if (picking == null || !file.isFile()) {
						// The gallery pick is answered only when an Intent asked for one and the
						// file exists, so a mistyped path never produces a result.
						throw new IllegalStateException(picking == null ? "no picture was asked for" : "no file " + file);
					}
					shadowOf(top().get()).receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
					picking = null;
				} else if (cmd[0].equals("scroll")) {
					scroll(find(cmd[1]));
				} else if (cmd[0].equals("tab") && top().get() == tabChild) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
					for (int i = 0; i < tabs.size(); i++) {
						if (label(tabs.get(i)).equals(cmd[1])) {
							((TabActivity) top().get()).getTabHost().setCurrentTab(i);
						}
					}
					openTab();
				} else if (cmd[0].equals("swipe")) {
					ViewPager pager = pager(top().get().getWindow().getDecorView());
					// Moves one page on without bounds checking; pager() returns null when the
					// screen has none, and the exception is printed by the catch below.
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				} else if (cmd[0].equals("back")) {
					Activity top = top().get();
					// Both down and up are sent, so a screen that reacts on either sees a full key
					// press.
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				} else if (!cmd[0].isEmpty()) {
					System.out.println("? commands: type <id> <text> | tap <id or text> | select <id> <n> | swipe | scroll <id> | pick <file> | tab <label> | back | quit");
					// Skips settle, so an unknown command does not reprint the screen; an empty
					// line still reaches settle and prints it again.
					continue;
				}
			} catch (Exception e) {
				// A failed command is printed and the loop goes on; settle still runs, since the
				// failure may have changed the screen.
				System.out.println("! " + e);
			}
			try {
				settle();
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
		}
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			// The screen below is paused and stopped before the new one is created, in the order
			// Android uses.
			top().pause().stop();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		if (top().get() instanceof TabActivity) {
			TabHost host = ((TabActivity) top().get()).getTabHost();
			tabs.clear();
			try {
				// Walks the tabs by setting each next index. Past the last tab, setCurrentTab
				// either leaves the current index unchanged, ending the loop, or throws, caught
				// below; either way each spec is recorded once.
				for (int i = 0; host.getCurrentTab() == i; host.setCurrentTab(++i)) {
					tabs.add(shadowOf(host).getCurrentTabSpec());
				}
			} catch (IndexOutOfBoundsException past) {
				// the last tab was reached
			}
			// Enumeration leaves the host on its last tab, so it returns to the first before that
			// tab's screen opens.
			host.setCurrentTab(0);
			openTab();
			// openTab already settles, so settling here too would print the screen twice.
			return;
		}
		settle();
	}

	private void openTab() throws Exception {
		Intent content = shadowOf(shadowOf(((TabActivity) top().get()).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> cls = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, content).setup());
		tabChild = top().get();
		settle();
	}

	private String label(TabHost.TabSpec spec) {
		View indicator = shadowOf(spec).getIndicatorAsView();
		// The first visible TextView with text in the indicator gives the label; an indicator
		// without one falls back to the spec's plain label.
		TextView title = indicator == null ? null : (TextView) byText(indicator, null);
		return title == null ? shadowOf(spec).getIndicatorLabel() : title.getText().toString();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Runs the main looper until the server's answers have come, then follows new and finished screens. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			sent.add(next);
			if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
				picking = next;
			}
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a == tabChild && a.isFinishing()) {
				// A tab's screen that finishes closes its host, as Android's finishFromChild does.
				stack.get(i - 1).get().finish();
			}
			if (a.isFinishing()) {
				stack.remove(i).pause().stop().destroy();
				changed = true;
			}
		}
		// open settles again, and that nested call does the printing.
		if (next != null && next.getComponent() != null) {
			open(next);
			return;
		}
		if (stack.isEmpty()) {
			System.out.println("== the app has closed");
			return;
		}
		if (changed) {
			// The newly exposed screen is restarted and resumed, as Android would on return.
			// Settling again lets it start or finish screens of its own before anything is
			// printed.
			top().restart().resume();
			settle();
			return;
		}
		print();
	}

	private void print() {
		Activity a = top().get();
		System.out.println("== " + a.getClass().getName());
		if (a == tabChild) {
			StringBuilder bar = new StringBuilder("  tabs:");
			for (TabHost.TabSpec spec : tabs) {
				// Here the top is tabChild, so the entry just below it is its host.
				boolean current = spec == shadowOf(((TabActivity) stack.get(stack.size() - 2).get()).getTabHost()).getCurrentTabSpec();
				bar.append(current ? " [" + label(spec) + "]" : " " + label(spec));
			}
			System.out.println(bar);
		}
		dump(a.getWindow().getDecorView(), "  ");
		for (Intent intent : sent) {
			StringBuilder line = new StringBuilder("  sent:");
			// Follows nested EXTRA_INTENT, so a chooser prints its own action followed by the
			// wrapped share with its type and text.
			for (Intent i = intent; i != null; i = i.getParcelableExtra(Intent.EXTRA_INTENT)) {
				line.append(" ").append(i.getAction()).append(i.getData() != null ? " " + i.getData() : "")
						.append(i.getType() != null ? " " + i.getType() : "")
						.append(i.hasExtra(Intent.EXTRA_TEXT) ? " text: " + i.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' ') : "");
			}
			System.out.println(line);
		}
		sent.clear();
		// Counts toasts already shown, so each toast is printed once, on the first screen print
		// after it appears.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  dialog:");
			dump(d.getWindow().getDecorView(), "    ");
		}
	}

	private void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString().trim();
			// Only ids whose top byte is 0x7f, the app's own resource package, are looked up by
			// entry name; any other id prints empty.
			String id = (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
			if (v instanceof EditText) {
				// An empty field shows its hint in parentheses, so a blank form still tells what
				// each field wants.
				System.out.println(indent + "[" + id + ": " + text + "]" + (text.isEmpty() && t.getHint() != null ? " (" + t.getHint() + ")" : ""));
			} else if (v instanceof Button) {
				System.out.println(indent + "<" + id + ": " + text + ">");
			} else if (!text.isEmpty()) {
				System.out.println(indent + text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent);
			}
		}
	}

	private View find(String name) {
		Activity a = top().get();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		// An unknown name gives identifier 0, and findViewById is not called at all for it.
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name);
		}
		return v;
	}

	private void tap(String what) {
		// An open dialog takes the tap first: a visible text inside it, then an AlertDialog's
		// positive or negative button by its text. Only when neither matches does the tap fall
		// through to the screen.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View v = byText(d.getWindow().getDecorView(), what);
			if (v != null) {
				v.performClick();
				return;
			}
			if (d instanceof AlertDialog) {
				for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
					Button b = ((AlertDialog) d).getButton(which);
					if (b != null && b.getText().toString().equals(what)) {
						b.performClick();
						return;
					}
				}
			}
		}
		View v;
		try {
			v = find(what);
		} catch (IllegalArgumentException e) {
			// A name that is not an id is taken as visible text on the screen.
			v = byText(top().get().getWindow().getDecorView(), what);
		}
		// Text views often have no listener of their own, so the search climbs to the nearest
		// ancestor that has one. When none does, it stops at the root and clicks that.
		while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v == null) {
			throw new IllegalArgumentException("nothing to tap: " + what);
		}
		if (!v.isEnabled()) {
			// The tap is refused as the device would refuse it, and the view is named by id when
			// it has one.
			System.out.println("! disabled " + ((v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : what));
			return;
		}
		v.performClick();
	}

	/** Drags a list up as a finger would, again until its end: its scroll listener runs, and the rows below are laid out. */
	private void scroll(View list) {
		// The pull-to-refresh wrapper is not the list itself, so its inner view receives the drag.
		if (list instanceof PullToRefreshAdapterViewBase) {
			list = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
		}
		// Each drag runs from 90% to 10% of the height; for a height of 1000 that is 900 to 100,
		// in ten moves of 80 px, 10 ms apart.
		float x = list.getWidth() / 2f, from = list.getHeight() * 0.9f, to = list.getHeight() * 0.1f;
		// drags == 0 forces one drag even on a list that cannot scroll, so its scroll listener
		// still runs; the cap of 50 bounds a list that keeps growing.
		for (int drags = 0; drags == 0 || (list.canScrollVertically(1) && drags < 50); drags++) {
			long down = SystemClock.uptimeMillis();
			touch(list, down, down, MotionEvent.ACTION_DOWN, x, from);
			for (int i = 1; i <= 10; i++) {
				touch(list, down, down + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
			}
			// held still before it lifts, so the list does not fling; then it comes to rest
			touch(list, down, down + 1000, MotionEvent.ACTION_UP, x, to);
			// Lets the scroll settle and any load it triggered be posted before the next drag
			// tests canScrollVertically.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private static void touch(View v, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(event);
		// Events come from a shared pool, so each is recycled once dispatched.
		event.recycle();
	}

	private ViewPager pager(View v) {
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		ViewPager found = null;
		// Depth-first, stopping at the first ViewPager found; returns null when there is none.
		for (int i = 0; v instanceof ViewGroup && found == null && i < ((ViewGroup) v).getChildCount(); i++) {
			found = pager(((ViewGroup) v).getChildAt(i));
		}
		return found;
	}

	private View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A null text matches the first visible TextView that has any text, which label() uses;
		// otherwise the trimmed text must equal the given one.
		if (v instanceof TextView && (text == null ? ((TextView) v).length() > 0 : ((TextView) v).getText().toString().trim().equals(text))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = byText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
