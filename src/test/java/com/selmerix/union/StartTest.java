/*
 * Tests the first screens: the launch guide and what follows it, the offer of a newer version,
 * sign-in with a texted code, and registration with village and company pickers. Codes, users and
 * tokens are read from server.store and compared with the app's stored token. The version tests
 * change a system property and the shared package info, and restore both in finally blocks,
 * because those values outlive a single test.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.selmerix.union.user.SigninActivity;
import com.selmerix.union.user.SignupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** J1 launch, J2 sign in, J3 register. */
public class StartTest extends AppTest {

	@Test
	public void J1_launchShowsTheGuideOnceThenSignIn() throws Exception {
		LoadingActivity loading = start(LoadingActivity.class);
		ViewPager pager = (ViewPager) loading.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		// The guide has three pages, and the start button appears only on the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		waitFor(() -> loading.findViewById(R.id.btnStart) != null);
		click(loading, R.id.btnStart);
		nextStarted(SigninActivity.class);
		assertTrue(loading.isFinishing());

		// The guide's version is stored: with a token the next start goes straight to the tabs.
		signIn("13800000001");
		LoadingActivity again = start(LoadingActivity.class);
		waitFor(again::isFinishing);
		nextStarted(MainActivity.class);
	}

	@Test
	public void J1_newerVersionIsOfferedAndMayBeDeclined() throws Exception {
		System.setProperty("union.version", "1.1");
		try {
			app.setPreference("app.firstrun.flag", "1.0");
			LoadingActivity loading = start(LoadingActivity.class);
			AlertDialog dialog = dialog();
			assertEquals("程序有新的版本可用, 现在就升级吗?", shadowOf(dialog).getMessage());
			// The neutral button declines; launch carries on to sign-in.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			waitFor(loading::isFinishing);
			nextStarted(SigninActivity.class);
		} finally {
			System.clearProperty("union.version");
		}
	}

	@Test
	public void J1_versionsCompareAsNumbers() throws Exception {
		android.content.pm.PackageInfo installed = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName());
		try {
			// 1.10 is newer than 1.9 as numbers but sorts before it as text, so both directions
			// are tried. Installed 1.9 against offered 1.10 must offer, while installed 1.10
			// against 1.9 must not.
			installed.versionName = "1.9";
			System.setProperty("union.version", "1.10");
			app.setPreference("app.firstrun.flag", "1.9");
			start(LoadingActivity.class);
			assertEquals("程序有新的版本可用, 现在就升级吗?", shadowOf(dialog()).getMessage());

			installed.versionName = "1.10";
			System.setProperty("union.version", "1.9");
			app.setPreference("app.firstrun.flag", "1.10");
			LoadingActivity loading = start(LoadingActivity.class);
			waitFor(loading::isFinishing);
			nextStarted(SigninActivity.class);
		} finally {
			// The package info is shared mutable state, so its version goes back to 1.0 for the
			// other tests.
			installed.versionName = "1.0";
			System.clearProperty("union.version");
		}
	}

	@Test
	public void J2_signInWithTheCode() throws Exception {
		SigninActivity signin = start(SigninActivity.class);
		EditText phone = (EditText) signin.findViewById(R.id.editPhone);
		// A five-digit number is refused by a toast before any code is requested.
		phone.setText("12345");
		click(signin, R.id.btnGetCode);
		assertEquals("手机号码不正确！请重新输入", ShadowToast.getTextOfLatestToast());

		phone.setText("13800000001");
		click(signin, R.id.btnGetCode);
		// No second code while the countdown runs.
		waitFor(() -> text(signin, R.id.btnGetCode).startsWith("再次发送("));
		assertFalse(signin.findViewById(R.id.btnGetCode).isEnabled());
		((EditText) signin.findViewById(R.id.editValidate)).setText(server.store.codes.get("13800000001"));
		click(signin, R.id.btnLogin);
		waitFor(signin::isFinishing);
		nextStarted(MainActivity.class);
		// The stored token must map to the signed-in user on the server.
		assertEquals(server.store.userByTel("13800000001"), server.store.tokens.get(app.getToken()));
	}

	@Test
	public void J2_unregisteredPhoneIsOfferedSignUp() throws Exception {
		SigninActivity signin = start(SigninActivity.class);
		((EditText) signin.findViewById(R.id.editPhone)).setText("13900000009");
		click(signin, R.id.btnGetCode);
		AlertDialog dialog = dialog();
		assertEquals("您还未注册，请先注册", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's click runs on the main looper; startActivity has happened only after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		Intent signup = nextStarted(SignupActivity.class);
		assertEquals("13900000009", signup.getStringExtra("tel"));
	}

	@Test
	public void J3_noVillageListLeavesTheHint() throws Exception {
		// The village list answers null, so the spinner shows no items while its first adapter
		// item still holds the hint.
		server.route("unit/getlists", r -> null);
		SignupActivity signup = start(SignupActivity.class, new Intent(app, SignupActivity.class));
		Spinner village = (Spinner) signup.findViewById(R.id.spinnerVillage);
		waitFor(() -> village.getAdapter() != null);
		assertEquals(0, village.getCount());
		assertEquals("1.点击选择企业所在村", village.getAdapter().getItem(0).toString());
	}

	@Test
	public void J3_registerThenSignIn() throws Exception {
		Intent intent = new Intent(app, SignupActivity.class).putExtra("tel", "13900000009");
		SignupActivity signup = start(SignupActivity.class, intent);
		Spinner village = (Spinner) signup.findViewById(R.id.spinnerVillage);
		Spinner company = (Spinner) signup.findViewById(R.id.spinnerCompany);
		waitFor(() -> village.getCount() > 1);
		// The company list loads only after a village is chosen, so each wait follows the choice
		// before it.
		village.setSelection(0);
		waitFor(() -> company.getCount() > 1);
		company.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		click(signup, R.id.btnGetCode);
		waitFor(() -> text(signup, R.id.btnGetCode).startsWith("再次发送("));
		assertFalse(signup.findViewById(R.id.btnGetCode).isEnabled());
		((EditText) signup.findViewById(R.id.editValidate)).setText(server.store.codes.get("13900000009"));
		click(signup, R.id.btnRegister);
		// With the code filled in but no name, registration is refused.
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) signup.findViewById(R.id.editName)).setText("张伟");
		click(signup, R.id.btnRegister);
		waitFor(signup::isFinishing);
		nextStarted(MainActivity.class);
		Store.User user = server.store.userByTel("13900000009");
		assertEquals("张伟", user.name);
		// A positive town_id shows the village choice reached the new user.
		assertTrue(user.town_id > 0);
		assertEquals(user, server.store.tokens.get(app.getToken()));

		// The new member can sign in.
		app.setPreference("local.token", null);
		SigninActivity signin = start(SigninActivity.class);
		((EditText) signin.findViewById(R.id.editPhone)).setText("13900000009");
		click(signin, R.id.btnGetCode);
		waitFor(() -> server.store.codes.containsKey("13900000009"));
		((EditText) signin.findViewById(R.id.editValidate)).setText(server.store.codes.get("13900000009"));
		click(signin, R.id.btnLogin);
		waitFor(signin::isFinishing);
		assertEquals(user, server.store.tokens.get(app.getToken()));
	}
}
