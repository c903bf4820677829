/*
 * Robolectric tests for the member's own records: the points ledger, payment records and their
 * rating, event sign-ups, photos and declared talents. State that other screens would normally
 * create is set up first by GETs through call as the signed-in member, and the screens are then
 * checked against it. call also asserts that the server reported success, so a setup step that
 * fails stops the test there. Some tests swap a route for one that throws, returns unparsable text
 * or wraps the real handler, to drive the screens' error and list-parsing paths.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.huewu.pla.lib.MultiColumnListView;
import com.selmerix.union.interact.PictureViewActivity;
import com.selmerix.union.interact.SkillsViewActivity;
import com.selmerix.union.my.MyEventSignupListActivity;
import com.selmerix.union.my.MyPictureActivity;
import com.selmerix.union.my.MySkillsListActivity;
import com.selmerix.union.my.PaySuccessActivity;
import com.selmerix.union.my.PayRecordListActivity;
import com.selmerix.union.my.PointDetailActivity;
import com.selmerix.union.type.PhotoResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Store;
import server.UnionServer;

/** J42 points detail, J43 pay records and rating, J44 my event sign-ups, J45 my photos, J46 my talents. */
public class MyRecordsTest extends AppTest {

	/**
	 * This is the phone of the member every test signs in as; call builds its token as "test-"
	 * followed by it.
	 */
	static final String TEL = "13800000001";

	/** A GET to the server as the signed-in member, for state that other screens make. */
	String call(String path, String... kv) throws Exception {
		// kv holds alternating names and values, so its length must be even; an odd length makes
		// kv[i + 1] throw. Only the values are URL-encoded. For example, call("pay/dopay",
		// "business_id", "1", "amount", "30") sends "token=test-<TEL>&business_id=1&amount=30".
		StringBuilder q = new StringBuilder("token=test-" + TEL);
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path + "?" + q).openStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// Every setup call must answer with "success":1. On failure the body is shown as the
		// message.
		assertTrue(body, body.contains("\"success\":1"));
		return body;
	}

	@Test
	public void J42_pointsDetailShowsQuizAndYearPointsAndTheLedger() throws Exception {
		Store.User user = signIn(TEL);
		// Two quiz points (category "27") and a 30-point spend (category "28") are added before
		// the screen opens.
		server.store.addPoints(user, 2, "27", "");
		server.store.addPoints(user, -30, "28", "商家消费：惠民超市");
		PointDetailActivity detail = start(PointDetailActivity.class,
				new Intent(app, PointDetailActivity.class).putExtra("id", user.id));
		// There are five rows: a title row with the quiz and year totals, then the ledger with the
		// newest entry first. The spend is row 1, and the account-opening grant is row 4.
		waitFor(() -> rows(detail, R.id.listviewPoint) == 5);
		View title = row(detail, R.id.listviewPoint, 0);
		assertEquals("2", text(title, R.id.textAnswer));
		assertEquals("252", text(title, R.id.textPoint));
		View spent = row(detail, R.id.listviewPoint, 1);
		// The category label comes from the screen itself, not from the note given to addPoints.
		assertEquals("用户消费：", text(spent, R.id.textCategory));
		assertEquals("-30", text(spent, R.id.textPoint));
		// The balance after the spend is 30 below the 252 shown in the title row.
		assertEquals("222", text(spent, R.id.textBalance));
		assertEquals("答题：", text(row(detail, R.id.listviewPoint, 2), R.id.textCategory));
		assertEquals("平台操作：(开户赠送积分)", text(row(detail, R.id.listviewPoint, 4), R.id.textCategory));
		assertEquals("200积分", text(row(detail, R.id.listviewPoint, 4), R.id.textAmount));
	}

	@Test
	public void pointsAndPaymentsAskAGetMoreThatCameToNothingAgain() throws Exception {
		Store.User user = signIn(TEL);
		// One payment is made so the payment list has a row.
		call("pay/dopay", "business_id", "1", "amount", "30");
		Intent points = new Intent(app, PointDetailActivity.class).putExtra("id", user.id);
		List<Integer> again = Arrays.asList(1, 2, 2, 2);
		assertEquals(again, moreAfterAFailure("user/my_pay_lists", () -> start(PayRecordListActivity.class), R.id.listviewPay));
		assertEquals(again, moreAfterAFailure("record/recordLists", () -> start(PointDetailActivity.class, points), R.id.listviewPoint));
		// the year points, asked first, failing ends the load with their message
		server.route("user/getYearRecord", r -> {
			throw new UnionServer.Fail("请稍后再试");
		});
		start(PointDetailActivity.class, points);
		// Both conditions are polled together: the wait ends only when the failure's message is
		// the latest toast and the progress dialog has closed.
		waitFor(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		// and so does an answer of theirs that does not parse
		server.route("user/getYearRecord", r -> "x");
		start(PointDetailActivity.class, points);
		waitFor(() -> "收到了错误的格式".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void J43_payRecordIsRatedFromTheList() throws Exception {
		signIn(TEL);
		call("pay/dopay", "business_id", "1", "amount", "30");
		PayRecordListActivity list = start(PayRecordListActivity.class);
		waitFor(() -> rows(list, R.id.listviewPay) == 1);
		View record = row(list, R.id.listviewPay, 0);
		assertEquals("惠民超市", text(record, R.id.textName));
		assertEquals("支付积分：30", text(record, R.id.textPoint));
		// An unrated record hides its reply block and offers the rate button.
		assertEquals(View.GONE, record.findViewById(R.id.llayoutReply).getVisibility());
		assertTrue(record.findViewById(R.id.btnReply).performClick());
		Intent rate = nextStarted(PaySuccessActivity.class);

		PaySuccessActivity pay = start(PaySuccessActivity.class, rate);
		click(pay, R.id.btnRate4);
		((EditText) pay.findViewById(R.id.editContent)).setText("服务很好");
		click(pay, R.id.btnSub);
		Store.PayRecord stored = server.store.payRecords.get(0);
		// The rating is saved asynchronously. Once rate_id leaves "0" it has been stored, with
		// score "4" from btnRate4.
		waitFor(() -> !"0".equals(stored.rate_id));
		assertEquals("4", stored.score);
		// pay.update refreshes the list: the record now shows its rating.
		waitFor(() -> row(list, R.id.listviewPay, 0).findViewById(R.id.btnReply).getVisibility() == View.GONE);
		assertEquals("评论：服务很好", text(row(list, R.id.listviewPay, 0), R.id.textDesc));
		assertEquals("评分：4", text(row(list, R.id.listviewPay, 0), R.id.textScore));
	}

	@Test
	public void J44_mySignupsShowStatusAndType() throws Exception {
		signIn(TEL);
		// Type "1" signs up the member and type "2" someone else. The later sign-up is listed
		// first.
		call("activity/doapply", "activity_id", "1", "type", "1", "name", "李明", "sex", "1", "age", "38");
		call("activity/doapply", "activity_id", "3", "type", "2", "name", "李父", "sex", "1", "age", "66");
		MyEventSignupListActivity list = start(MyEventSignupListActivity.class);
		waitFor(() -> rows(list, R.id.listviewEventSignup) == 2);
		View other = row(list, R.id.listviewEventSignup, 0);
		assertEquals("关爱孤寡老人志愿服务", text(other, R.id.textEventName));
		assertEquals("等待审核", text(other, R.id.textSignupState));
		// The info text puts the sign-up type and the name on separate lines.
		assertEquals("报名类型：为他人报名\n姓名：李父", text(other, R.id.textSignupInfo));
		assertEquals("报名类型：为自己报名\n姓名：李明", text(row(list, R.id.listviewEventSignup, 1), R.id.textSignupInfo));
	}

	@Test
	public void J45_myPhotosShowOnlyMineAndOpenTheirPage() throws Exception {
		signIn(TEL);
		MyPictureActivity mine = start(MyPictureActivity.class);
		MultiColumnListView wall = (MultiColumnListView) mine.findViewById(R.id.list);
		// The adapter is set only once the photos have loaded, so null means not yet loaded.
		waitFor(() -> wall.getAdapter() != null);
		// Only one item is shown, though the wall's store holds photos from other members too.
		assertEquals(1, wall.getAdapter().getCount());
		PhotoResponse photo = (PhotoResponse) wall.getAdapter().getItem(0);
		assertEquals("登山路线踩点，风景很好", photo.content);
		// A tile is built straight from the adapter and clicked at position 0, with no layout pass
		// needed.
		View tile = wall.getAdapter().getView(0, null, wall);
		wall.performItemClick(tile, 0, 0);
		Intent open = nextStarted(PictureViewActivity.class);
		assertEquals("1", open.getStringExtra("id"));
	}

	@Test
	public void J46_myTalentsListTheDeclaredOnes() throws Exception {
		signIn(TEL);
		// A new declaration is listed first and unrated, above a seeded certified talent.
		call("skill/doSkillApply", "type", "1", "category_id", "2", "name", "李明", "message", "木工");
		MySkillsListActivity mine = start(MySkillsListActivity.class,
				new Intent(app, MySkillsListActivity.class).putExtra("id", "1"));
		waitFor(() -> rows(mine, R.id.listviewSkillsDeclare) == 2);
		assertEquals("木工", text(row(mine, R.id.listviewSkillsDeclare, 0), R.id.textSkillsName));
		assertEquals("未评定", text(row(mine, R.id.listviewSkillsDeclare, 0), R.id.textJudge));
		View certified = row(mine, R.id.listviewSkillsDeclare, 1);
		assertEquals("高压电工", text(certified, R.id.textSkillsName));
		assertEquals("已认证", text(certified, R.id.textJudge));
		// Clicking the certified row opens its talent page with id "1".
		assertTrue(certified.performClick());
		Intent open = nextStarted(SkillsViewActivity.class);
		assertEquals("1", open.getStringExtra("id"));
	}

	@Test
	public void J46_aChallengeRowOpensItsTalent() throws Exception {
		signIn(TEL);
		// the challenge tab reads its reply as a list
		UnionServer.Route view = server.routes.get("skill/skillView");
		server.route("skill/skillView", r -> Collections.singletonList(view.handle(r)));
		MySkillsListActivity mine = start(MySkillsListActivity.class,
				new Intent(app, MySkillsListActivity.class).putExtra("id", "1"));
		click(mine, R.id.btnChallenge);
		waitFor(() -> rows(mine, R.id.listviewSkillsChallenge) == 1);
		View row = row(mine, R.id.listviewSkillsChallenge, 0);
		assertEquals("李明", text(row, R.id.textNicename));
		assertTrue(row.performClick());
		assertEquals("1", nextStarted(SkillsViewActivity.class).getStringExtra("id"));
	}
}
