/*
 * Checks the session after sign-in: the five tabs of MainActivity with their labels, and that each
 * tab's screen starts. A second test shows a stored token that fails making both the main screen
 * and a tab screen finish and clear the stored token and level.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.union.tab.TabMyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

/** J4: the tabs after sign-in, and the forced sign-out. */
public class SessionTest extends AppTest {

	@Test
	public void J4_tabsOpenWithTheLevelStored() throws Exception {
		signIn("13800000001");
		MainActivity main = start(MainActivity.class);
		// The level is stored only after the server answers, so the tabs are checked once it reads
		// "3".
		waitFor(() -> "3".equals(app.getPreference("local.level")));
		ShadowTabHost host = shadowOf(main.getTabHost());
		String[] labels = {"首页", "商家", "互动", "答题", "我的"};
		String[] tags = {"home", "store", "client", "msg", "my"};
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_main_nav_tvTitle);
			assertEquals(labels[i], label.getText().toString());
			Intent content = shadowOf(spec).getContentAsIntent();
			// Robolectric starts no tab content, so each tab's Intent is started here as its own
			// activity.
			Activity tab = start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
			assertTrue(!tab.isFinishing());
		}
		assertEquals(TabMyActivity.class.getName(), shadowOf(host.getSpecByTag("my")).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void J4_code400SignsOutAndClosesTheScreens() throws Exception {
		// A token no sign-in produced; with no waits between them, both screens are started before
		// any answer comes.
		app.setPreference("local.token", "expired");
		app.setPreference("local.level", "3");
		MainActivity main = start(MainActivity.class);
		Activity tab = start(TabMyActivity.class);
		waitFor(main::isFinishing);
		assertTrue(tab.isFinishing());
		assertNull(app.getToken());
		assertNull(app.getPreference("local.level"));
	}
}
