/*
 * Robolectric tests for the member forms and lists, run against a local test server: the
 * star-employee application, notices, suggestions and the chairman's review. Each test signs a
 * member in through the AppTest helpers, starts the screens, waits for their asynchronous loads,
 * and then checks the rendered views and the server's store, either directly or through raw GETs
 * made by call. Some tests replace a route with a wrapper around the saved handler, so that one
 * answer is malformed and later requests get the real answer. Intents that one screen starts are
 * taken from the started queue and launched again by hand.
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
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmerix.union.my.AdviseActivity;
import com.selmerix.union.my.AdviseListActivity;
import com.selmerix.union.my.AdviseViewActivity;
import com.selmerix.union.my.ApplyEmplActivity;
import com.selmerix.union.my.ExamineActivity;
import com.selmerix.union.my.ExamineEmployeeActivity;
import com.selmerix.union.my.NoticeActivity;
import com.selmerix.union.my.NoticeViewActivity;
import com.selmerix.union.type.CompanyType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import server.Store;
import server.UnionServer;

/** J41 star-employee application, J48 notices, J49 send a suggestion, J50 my suggestions, J51 review. */
public class MyFormsTest extends AppTest {

	/** A GET to the server with the given token (path may carry a query). */
	String call(String token, String path) throws Exception {
		// The token is joined with "&" when the path already carries a query and with "?"
		// otherwise. So "verify/getLists" becomes "verify/getLists?token=chair", while
		// "suggest/doSuggest?content=..." gets "&token=..." appended.
		InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path + (path.contains("?") ? "&" : "?") + "token=" + token).openStream();
		// The whole body is read as UTF-8 text and returned as it is, so callers match substrings
		// of the raw JSON.
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}

	/** The Intent as Android hands it over: through a Parcel. */
	static Intent parcelled(Intent intent) {
		// A round trip through a Parcel means the receiving screen sees only what survives
		// marshalling, not the sender's in-memory extras.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The read position is rewound to the start. Without this, createFromParcel would begin
		// reading at the end of the written data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// The parcel goes back to the pool once the copy is built; the copy no longer depends on
		// it.
		p.recycle();
		return copy;
	}

	@Test
	public void J41_applyForStarEmployee() throws Exception {
		// signIn returns the store's own user record, which the test later changes in place and
		// the server then reads.
		Store.User user = signIn("13800000001");
		Intent intent = new Intent(app, ApplyEmplActivity.class).putExtra("id", user.id);
		// Before any points are added, the description fills in asynchronously. The wait on
		// non-empty text comes first, and then the test checks the below-300-points message and
		// the disabled submit button.
		ApplyEmplActivity below = start(ApplyEmplActivity.class, intent);
		waitFor(() -> text(below, R.id.textDesc).length() > 0);
		assertTrue(text(below, R.id.textDesc).contains("尚未达到300积分，不能申请优秀员工！"));
		assertFalse(below.findViewById(R.id.btnSub).isEnabled());

		// With this year's quiz points over the threshold, a female member applies.
		server.store.addPoints(user, 60, "27", "");
		user.sex = "2";
		// the first level query answers malformed data: the form opens as when there is no application
		UnionServer.Route level = server.routes.get("user/is_level");
		// A one-element array lets the lambda change a captured counter. The first request sees 1
		// and gets "x"; every later request sees 0 or less and gets the real answer.
		int[] bad = {1};
		server.route("user/is_level", r -> bad[0]-- > 0 ? "x" : level.handle(r));
		// Even though the first level answer cannot be parsed, the form still ends up open with
		// submit enabled.
		ApplyEmplActivity form = loaded(start(ApplyEmplActivity.class, intent));
		assertTrue(form.findViewById(R.id.btnSub).isEnabled());
		Spinner company = (Spinner) form.findViewById(R.id.spinnerCompany);
		// The spinner fills asynchronously. Its three entries are two companies and a final
		// "other" entry.
		waitFor(() -> company.getCount() == 3); // 东湖纺织厂, 东湖五金制品公司, 其他
		assertEquals(0, company.getSelectedItemPosition());
		// Idling the main looper delivers the selection callback before the test reads the
		// selected CompanyType, whose id for "other" is 0.
		company.setSelection(2); // 其他
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((CompanyType) company.getSelectedItem()).id);
		((EditText) form.findViewById(R.id.editOtherCompany)).setText("个体户");
		// With the "other" entry selected, submit is refused with a dialog and nothing is sent.
		click(form, R.id.btnSub);
		assertEquals("您所在企业尚未纳入系统，请联系55501234增加", shadowOf(dialog()).getMessage());

		// Going back to position 0 lets the submission through. The info line becomes visible only
		// after the server answers, which is why the test waits on it.
		company.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.btnSub);
		TextView info = (TextView) form.findViewById(R.id.textInfo);
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("已提交申请 若一周内未通过审核请联系工会主席：王建国/13800000002", info.getText().toString());
		assertEquals("重新提交申请", text(form, R.id.btnSub));
		// The chairman sees it.
		server.store.tokens.put("chair", server.store.userByTel("13800000002"));
		String list = call("chair", "verify/getLists");
		// The match is on a raw JSON substring, so field order and formatting in the server's
		// output matter. The body is passed as the failure message.
		assertTrue(list, list.contains("\"name\":\"李明\",\"sex\":\"2\",\"birthday\":\"1988-05-12\""));
		// This is the company id the server stored for the entry chosen at spinner position 0.
		assertTrue(list, list.contains("\"company_id\":101"));
	}

	@Test
	public void J48_noticesAndANoticePage() throws Exception {
		signIn("13800000001");
		NoticeActivity notices = start(NoticeActivity.class);
		// The list must reach exactly three rows from the seeded notices before any row is read.
		waitFor(() -> rows(notices, R.id.listviewNotice) == 3);
		View first = row(notices, R.id.listviewNotice, 0);
		assertEquals("元旦放假通知", text(first, R.id.textName));
		assertEquals("2026-12-12 09:00:00", text(first, R.id.textTime));
		// The click goes to the row's inner layout, which is the view that starts the notice page;
		// the id travels as a String extra.
		assertTrue(first.findViewById(R.id.llayoutNotice).performClick());
		Intent open = nextStarted();
		assertEquals("1", open.getStringExtra("id"));

		NoticeViewActivity page = start(NoticeViewActivity.class, open);
		waitFor(() -> text(page, R.id.textName).equals("元旦放假通知"));
		assertTrue(text(page, R.id.textContent).contains("元旦放假1天。"));
		// Back with no main screen running opens it.
		click(page, R.id.btnBack);
		assertTrue(page.isFinishing());
		nextStarted(MainActivity.class);
	}

	@Test
	public void J49_sendASuggestionWithAPicture() throws Exception {
		signIn("13800000001");
		// The test uses an ActivityController instead of start so it can later pause and resume
		// this same instance to make it refresh.
		ActivityController<AdviseListActivity> list = Robolectric.buildActivity(AdviseListActivity.class,
				new Intent(app, AdviseListActivity.class)).setup();
		// One suggestion exists before this test adds another.
		waitFor(() -> rows(list.get(), R.id.listviewAdvise) == 1);
		click(list.get(), R.id.btnSub);
		AdviseActivity advise = start(AdviseActivity.class, nextStarted());
		((EditText) advise.findViewById(R.id.editName)).setText("李明");
		((EditText) advise.findViewById(R.id.editPhone)).setText("13800000001");
		((EditText) advise.findViewById(R.id.editContent)).setText("希望增加篮球场开放时间");
		pickPicture(advise, R.id.textAdd);
		click(advise, R.id.btnSub);
		// The form finishes itself only on success, so the toast is read after that.
		waitFor(advise::isFinishing);
		assertEquals("提交建议成功！", ShadowToast.getTextOfLatestToast());

		// Back on the list, it refreshes and shows the new one, not yet answered, with its picture.
		list.pause().resume();
		waitFor(() -> rows(list.get(), R.id.listviewAdvise) == 2);
		assertEquals("希望增加篮球场开放时间", text(row(list.get(), R.id.listviewAdvise, 0), R.id.textContent));
		// An unanswered suggestion hides its reply label.
		assertEquals(View.GONE, row(list.get(), R.id.listviewAdvise, 0).findViewById(R.id.textReply).getVisibility());
		// "test-" plus the phone is the token signIn set up for this member, so this is the
		// member's own stored list.
		String stored = call("test-13800000001", "suggest/get_lists");
		// The image field starts with "http", which shows the picked picture was uploaded and
		// stored as a URL.
		assertTrue(stored, stored.contains("\"mobile\":\"13800000001\",\"email\":\"\",\"reply\":\"\",\"image\":\"http"));
	}

	@Test
	public void J50_mySuggestionsAndTheirReplies() throws Exception {
		signIn("13800000001");
		// The suggestion is created straight through the server, so the list starts with this
		// unanswered one above the seeded answered one.
		call("test-13800000001", "suggest/doSuggest?content=" + URLEncoder.encode("更衣室灯坏了", "UTF-8"));
		AdviseListActivity list = start(AdviseListActivity.class);
		waitFor(() -> rows(list, R.id.listviewAdvise) == 2);
		assertEquals("更衣室灯坏了", text(row(list, R.id.listviewAdvise, 0), R.id.textContent));
		assertEquals(View.GONE, row(list, R.id.listviewAdvise, 0).findViewById(R.id.textReply).getVisibility());
		View answered = row(list, R.id.listviewAdvise, 1);
		assertEquals("已回复", text(answered, R.id.textReply));
		assertEquals("反馈时间：2026-12-03 18:20:00", text(answered, R.id.textTime));

		assertTrue(row(list, R.id.listviewAdvise, 0).findViewById(R.id.llayoutAll).performClick());
		// parcelled makes the detail screen read the list's extras after real marshalling, as it
		// would on a device.
		AdviseViewActivity unanswered = start(AdviseViewActivity.class, parcelled(nextStarted()));
		// An unanswered suggestion shows the placeholder reply text instead of hiding the field.
		assertEquals("暂未回复", text(unanswered, R.id.textReply));
		assertTrue(answered.findViewById(R.id.llayoutAll).performClick());
		AdviseViewActivity view = start(AdviseViewActivity.class, parcelled(nextStarted()));
		assertEquals("已转交食堂，下月起增加夜班餐。", text(view, R.id.textReply));
		assertEquals("建议职工食堂增加夜班餐。", text(view, R.id.editContent));
	}

	@Test
	public void noticesSuggestionsAndApplicantsAskAGetMoreThatCameToNothingAgain() throws Exception {
		signIn("13800000001");
		// The same expected sequence applies to all three list screens, each checked against its
		// own route.
		List<Integer> again = Arrays.asList(1, 2, 2, 2);
		assertEquals(again, moreAfterAFailure("notice/getLists", () -> start(NoticeActivity.class), R.id.listviewNotice));
		assertEquals(again, moreAfterAFailure("suggest/get_lists", () -> start(AdviseListActivity.class), R.id.listviewAdvise));
		// The review list belongs to the chairman, so the test signs in again as that member
		// before the third screen.
		signIn("13800000002"); // the chairman
		assertEquals(again, moreAfterAFailure("verify/getLists", () -> start(ExamineActivity.class), R.id.listviewExamine));
	}

	@Test
	public void J51_chairmanPassesAnApplication() throws Exception {
		signIn("13800000002");
		ExamineActivity examine = start(ExamineActivity.class);
		// The seed data holds one pending applicant.
		waitFor(() -> rows(examine, R.id.listviewExamine) == 1);
		View applicant = row(examine, R.id.listviewExamine, 0);
		assertEquals("陈芳", text(applicant, R.id.textName));
		assertEquals("女", text(applicant, R.id.textSex));
		// The company label carries the application's status in brackets.
		assertEquals("东湖五金制品公司[等待审核]", text(applicant, R.id.textCompany));
		assertTrue(applicant.findViewById(R.id.llayoutEmployee).performClick());

		ExamineEmployeeActivity detail = start(ExamineEmployeeActivity.class, nextStarted());
		waitFor(() -> text(detail, R.id.textName).equals("陈芳"));
		assertEquals("320分", text(detail, R.id.textPointRecord));
		assertEquals("13800000003", text(detail, R.id.textTel));
		// The member record is fetched before any action, so its level_id can be watched as it
		// changes.
		Store.User member = server.store.userByTel("13800000003");

		click(detail, R.id.btnPass);
		AlertDialog confirm = dialog();
		assertEquals("确定审核该职工吗?", shadowOf(confirm).getTitle());
		// The negative button cancels. After the looper idles the level is still "1", so
		// cancelling changed nothing.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", member.level_id);

		// Clearing the recorded dialogs makes dialog() return the new confirmation and not the
		// cancelled one.
		ShadowAlertDialog.reset();
		click(detail, R.id.btnPass);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button pass = (Button) detail.findViewById(R.id.btnPass);
		// The pass button turns disabled only after the server has answered. By then level_id has
		// moved to "2" and a toast repeats the button's new text.
		waitFor(() -> !pass.isEnabled());
		assertEquals("已升级为星级职工", pass.getText().toString());
		assertEquals("2", member.level_id);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已升级为星级职工"));
	}
}
