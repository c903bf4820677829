/*
 * Robolectric tests of the member hub tab and the screens it links to: where each entry leads, the
 * avatar upload, invite sharing, the help and about screens, and signing out. openTab signs in and
 * waits for the member's name to appear before returning, because the tab fills its header
 * asynchronously. open clicks one entry and asserts which activity it started. The avatar and
 * sign-out tests also check the server's store and the app's saved token and preferences.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selmerix.union.my.AboutusActivity;
import com.selmerix.union.my.AdviseListActivity;
import com.selmerix.union.my.ApplyEmplActivity;
import com.selmerix.union.my.ExamineActivity;
import com.selmerix.union.my.HelpActivity;
import com.selmerix.union.my.InviteFriendActivity;
import com.selmerix.union.my.MyEventSignupListActivity;
import com.selmerix.union.my.MyPictureActivity;
import com.selmerix.union.my.MySkillsListActivity;
import com.selmerix.union.my.NoticeActivity;
import com.selmerix.union.my.PayRecordListActivity;
import com.selmerix.union.my.PointDetailActivity;
import com.selmerix.union.tab.TabMyActivity;
import com.selmerix.union.user.SigninActivity;

import org.junit.Test;

import java.io.InputStream;

import server.Store;

/** J39 the 我的 hub (with the avatar), J47 invite, J52 help and about, J53 sign out. */
public class MyTest extends AppTest {

	/** The tab as MainActivity starts it, once the member's name is in. */
	TabMyActivity openTab(String tel) throws Exception {
		Store.User user = signIn(tel);
		TabMyActivity tab = start(TabMyActivity.class);
		// The wait ends only when the shown name equals the store user's name, not just when it is
		// non-empty.
		waitFor(() -> user.name.equals(text(tab, R.id.textUserName)));
		return tab;
	}

	/** Clicks an entry and returns the Intent it starts, checking the screen. */
	Intent open(Activity a, int id, Class<?> cls) {
		// nextStarted takes the next started Intent, so every open call must pair with exactly one
		// click.
		click(a, id);
		return nextStarted(cls);
	}

	@Test
	public void J39_hubShowsTheMemberAndOpensEachScreen() throws Exception {
		TabMyActivity tab = openTab("13800000001");
		assertEquals("1.0", text(tab, R.id.textVersion));
		// Only the apply, points and talents entries are checked for the member id "1" as a String
		// extra; the others are checked only for their target screen.
		assertEquals("1", open(tab, R.id.llayoutApply, ApplyEmplActivity.class).getStringExtra("id"));
		assertEquals("1", open(tab, R.id.llayoutPointDetail, PointDetailActivity.class).getStringExtra("id"));
		assertEquals("1", open(tab, R.id.llayoutMySKills, MySkillsListActivity.class).getStringExtra("id"));
		open(tab, R.id.llayoutPayRecord, PayRecordListActivity.class);
		open(tab, R.id.llayoutMyEventSignup, MyEventSignupListActivity.class);
		open(tab, R.id.llayoutMyPhoto, MyPictureActivity.class);
		open(tab, R.id.llayoutInvite, InviteFriendActivity.class);
		open(tab, R.id.llayoutNotice, NoticeActivity.class);
		open(tab, R.id.llayoutAdvise, AdviseListActivity.class);
		open(tab, R.id.llayoutExamine, ExamineActivity.class);
		open(tab, R.id.llayoutHelp, HelpActivity.class);
		open(tab, R.id.llayoutContactUs, AboutusActivity.class);
	}

	@Test
	public void J39_avatarIsPickedFromTheGalleryAndUploaded() throws Exception {
		TabMyActivity tab = openTab("13800000001");
		// pickPicture returns the gallery request, and its GET_CONTENT action shows the picture is
		// asked for through the gallery.
		assertEquals(Intent.ACTION_GET_CONTENT, pickPicture(tab, R.id.llayoutAvatar).getAction());

		Store.User user = server.store.userByTel("13800000001");
		// The upload is asynchronous. The avatar field becomes non-empty once the server has saved
		// it, and the file's bytes are kept under that name in server.uploads.
		waitFor(() -> user.avatar.length() > 0);
		assertTrue(((ImageView) tab.findViewById(R.id.imageUser)).getDrawable() instanceof BitmapDrawable);
		assertTrue(server.uploads.get(user.avatar).length > 0);
	}

	@Test
	public void J47_inviteSharesTheLinkThroughTheChooser() throws Exception {
		InviteFriendActivity invite = start(InviteFriendActivity.class);
		// This sharing option is hidden on this screen.
		assertEquals(View.GONE, invite.findViewById(R.id.llayoutWeixin).getVisibility());
		click(invite, R.id.llayoutQzone);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND Intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("立即下载 http://www.union-app.example/app/"));
	}

	@Test
	public void J52_helpAndAbout() throws Exception {
		HelpActivity help = start(HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.webview);
		// The help page is loaded from the app's assets, and the test reads the same asset to
		// check its content.
		assertEquals("file:///android_asset/html/help.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = app.getAssets().open("html/help.html");
		assertTrue(new String(page.readAllBytes(), "UTF-8").contains("使用帮助"));
		AboutusActivity about = start(AboutusActivity.class);
		click(about, R.id.btnBack);
		assertTrue(about.isFinishing());
	}

	@Test
	public void J53_signOutThenTheNextStartAsksToSignIn() throws Exception {
		TabMyActivity tab = openTab("13800000001");
		// The first-run preference is set before signing out, so the later LoadingActivity start
		// is checked with it present.
		app.setPreference("app.firstrun.flag", "1.0");
		click(tab, R.id.btnSignout);
		// Signing out finishes the tab, clears the token and the cached level preference, and
		// starts the sign-in screen.
		assertTrue(tab.isFinishing());
		assertNull(app.getToken());
		assertNull(app.getPreference("local.level"));
		nextStarted(SigninActivity.class);

		// With no token saved, LoadingActivity finishes and sends the user to sign-in again.
		LoadingActivity loading = start(LoadingActivity.class);
		waitFor(loading::isFinishing);
		nextStarted(SigninActivity.class);
	}
}
