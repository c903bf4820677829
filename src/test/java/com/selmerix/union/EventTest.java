/*
 * Drives the event screens against the test server: the category buttons and event list on the
 * interact tab, an event's detail page and the states of its sign-up button, the sign-up form for
 * oneself or for someone else, the list of who signed up, and an event's photo wall. Each test
 * signs in first. It then starts activities and waits for the server's replies to reach the views
 * before asserting. Several tests swap a server route for a wrapper around the stored handler, so
 * the seeded data changes only in the field under test. The signup helper puts sign-ups straight
 * into the store without going through the screens.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.selmerix.union.interact.EventJoinActivity;
import com.selmerix.union.interact.EventPictureActivity;
import com.selmerix.union.interact.EventViewActivity;
import com.selmerix.union.interact.JoinPersonActivity;
import com.selmerix.union.interact.PictureViewActivity;
import com.selmerix.union.tab.TabInteractActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Store;
import server.UnionServer;

/** J30-J34: events by category, details, sign-up, who signed up, an event's photos. */
public class EventTest extends AppTest {

	@Test
	public void J30_eventsByCategory() throws Exception {
		signIn("13800000001");
		TabInteractActivity tab = start(TabInteractActivity.class);
		// Waiting on the third button's label means the category reply has arrived before the
		// other buttons and the second layout are read.
		waitFor(() -> text(tab, R.id.btnEvent3).equals("技能培训"));
		assertEquals("文体活动", text(tab, R.id.btnEvent1));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rlayoutEvent2View).getVisibility());

		click(tab, R.id.btnEvent1);
		// The first category holds two events. Row 0 is still open, so its over label is gone. Row
		// 1 has ended and shows that label.
		waitFor(() -> rows(tab, R.id.listviewInteract) == 2);
		View open = row(tab, R.id.listviewInteract, 0);
		assertEquals("迎新年登山活动", text(open, R.id.textName));
		assertEquals(View.GONE, open.findViewById(R.id.textOver).getVisibility());
		View ended = row(tab, R.id.listviewInteract, 1);
		assertEquals("职工篮球赛", text(ended, R.id.textName));
		assertEquals("已过期", text(ended, R.id.textOver));
		// Tapping the open row's layout starts the detail screen, with the event's id in the "id"
		// extra.
		assertTrue(open.findViewById(R.id.llayoutEvent).performClick());
		Intent view = nextStarted(EventViewActivity.class);
		assertEquals("1", view.getStringExtra("id"));

		// Switching category reloads the list. The name check confirms that the single row belongs
		// to the third category, not that one row is left over from the first list.
		click(tab, R.id.btnEvent3);
		waitFor(() -> rows(tab, R.id.listviewInteract) == 1
				&& "电工技能培训班".equals(text(row(tab, R.id.listviewInteract, 0), R.id.textName)));
	}

	@Test
	public void J30_twoCategoriesShowTwoButtons() throws Exception {
		signIn("13800000001");
		// The seeded category route is kept and wrapped, so its reply is cut to the first two
		// entries. With only two categories, the third button's layout must be hidden.
		UnionServer.Route cates = server.routes.get("activity/cate");
		server.route("activity/cate", r -> ((List<?>) cates.handle(r)).subList(0, 2));
		TabInteractActivity tab = start(TabInteractActivity.class);
		waitFor(() -> text(tab, R.id.btnEvent2).equals("志愿服务"));
		assertEquals(View.GONE, tab.findViewById(R.id.rlayoutEvent3View).getVisibility());
	}

	@Test
	public void J31_detailsAndTheSignUpButtonStates() throws Exception {
		signIn("13800000001");
		EventViewActivity open = open(EventViewActivity.class, "1");
		assertEquals("迎新年登山活动", text(open, R.id.textName));
		// The expected deadline formats the same instant with the default time zone, so the text
		// holds whatever zone the test runs in.
		assertEquals("截止日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1830297600000L)), text(open, R.id.textDate));
		// No one has signed up for event 1 yet, so the count starts at zero against its quota of
		// 50.
		assertEquals("活动名额：0/50", text(open, R.id.textNumber));
		assertEquals("成功报名奖励10积分\n分享图片奖励5积分", text(open, R.id.textTips));
		Button signup = (Button) open.findViewById(R.id.btnSignup);
		assertEquals("我要报名", signup.getText().toString());
		assertTrue(signup.isEnabled());
		assertEquals(View.VISIBLE, open.findViewById(R.id.btnPichshare).getVisibility());

		// Event 2 has ended. The button shows the ended label and is disabled, and photo sharing
		// is hidden.
		EventViewActivity ended = open(EventViewActivity.class, "2");
		assertEquals("活动结束", text(ended, R.id.btnSignup));
		assertFalse(ended.findViewById(R.id.btnSignup).isEnabled());
		assertEquals(View.GONE, ended.findViewById(R.id.btnPichshare).getVisibility());

		// Ten sign-ups fill event 3, whose quota is 10. The page then shows 10/10, and the button
		// switches to the full label and is disabled.
		for (int i = 0; i < 10; i++) {
			signup("3", "报名" + i, "1");
		}
		EventViewActivity full = open(EventViewActivity.class, "3");
		assertEquals("活动名额：10/10", text(full, R.id.textNumber));
		assertEquals("人员已满", text(full, R.id.btnSignup));
		assertFalse(full.findViewById(R.id.btnSignup).isEnabled());

		// Event 4 has no quota. The count line and tips are hidden, and sign-up is disabled.
		EventViewActivity noQuota = open(EventViewActivity.class, "4");
		assertEquals(View.GONE, noQuota.findViewById(R.id.textNumber).getVisibility());
		assertFalse(noQuota.findViewById(R.id.btnSignup).isEnabled());
		assertEquals(View.GONE, noQuota.findViewById(R.id.textTips).getVisibility());

		// a body with '#' and '%' reaches the page whole
		String body = "<p style=\"color:#c00\">满100减10%</p>";
		// The real handler still builds the event map. The wrapper replaces only its content, so
		// the rest of the page keeps the seeded values.
		UnionServer.Route real = server.routes.get("activity/view");
		server.route("activity/view", r -> {
			@SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) real.handle(r);
			e.put("content", body);
			return e;
		});
		WebView page = (WebView) open(EventViewActivity.class, "1").findViewById(R.id.webview);
		// The expected value is getHtmlData's own output, so only the body's passage into
		// loadDataWithBaseURL is checked, not the wrapper markup.
		assertEquals(EventViewActivity.getHtmlData(body), shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void J32_signUpForAnotherThenForOneself() throws Exception {
		Store.User user = signIn("13800000001");
		// The points are read before anything happens, so later asserts can show that one sign-up
		// earned nothing and the other earned 10.
		int before = user.integration;
		EventViewActivity view = open(EventViewActivity.class, "1");
		click(view, R.id.btnSignup);
		EventJoinActivity join = start(EventJoinActivity.class, nextStarted());
		// The form fills name, birth date and phone from the member's profile once it loads. For
		// oneself, the phone field is locked.
		waitFor(() -> "李明".equals(text(join, R.id.editName)));
		assertEquals("1988-05-12", text(join, R.id.textDate));
		assertEquals("13800000001", text(join, R.id.editPhone));
		assertFalse(join.findViewById(R.id.editPhone).isEnabled());

		// Choosing "other" clears the name. Submitting with an empty name only raises a toast, and
		// nothing reaches the store.
		click(join, R.id.btnOther);
		assertEquals("", text(join, R.id.editName));
		click(join, R.id.btnSub);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.signups.isEmpty());

		((EditText) join.findViewById(R.id.editName)).setText("张秀英");
		((TextView) join.findViewById(R.id.textDate)).setText("1965-02-03");
		((EditText) join.findViewById(R.id.editWords)).setText("带母亲参加");
		// Choosing female is what makes the stored sex "2" below.
		click(join, R.id.btnFemale);
		click(join, R.id.btnSub);
		waitFor(join::isFinishing);
		assertEquals("报名成功,请等待审核!", ShadowToast.getTextOfLatestToast());
		// Index 0 holds the newest sign-up. Type "2" marks a sign-up for someone else.
		Store.Signup other = server.store.signups.get(0);
		assertEquals("2", other.type);
		assertEquals("张秀英", other.name);
		assertEquals("2", other.sex);
		// A sign-up for someone else earns no points.
		assertEquals(before, user.integration);

		// The form is started directly with the event id, and it defaults to signing up oneself.
		EventJoinActivity self = start(EventJoinActivity.class, new Intent(app, EventJoinActivity.class).putExtra("id", "1"));
		waitFor(() -> "李明".equals(text(self, R.id.editName)));
		click(self, R.id.btnSub);
		waitFor(self::isFinishing);
		assertEquals("1", server.store.signups.get(0).type);
		// Signing up oneself stores type "1", adds 10 points and puts a category "21" entry at the
		// head of the ledger.
		assertEquals(before + 10, user.integration);
		assertEquals("21", user.ledger.get(0).category);
		// The count includes both sign-ups, the other person's and one's own.
		assertEquals("活动名额：2/50", text(open(EventViewActivity.class, "1"), R.id.textNumber));
	}

	@Test
	public void J32_forOneselfDoesNothingWhileTheProfileIsMissing() throws Exception {
		signIn("13800000001");
		// The profile route now always throws, and its message is what the toast shows.
		server.route("user/index", r -> { throw new UnionServer.Fail("busy"); });
		EventJoinActivity join = start(EventJoinActivity.class, new Intent(app, EventJoinActivity.class).putExtra("id", "1"));
		waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
		click(join, R.id.btnOther);
		// With no profile loaded, tapping "own" leaves "other" selected and the phone field
		// editable.
		click(join, R.id.btnOwn);
		assertTrue(join.findViewById(R.id.btnOther).isSelected());
		assertTrue(join.findViewById(R.id.editPhone).isEnabled());
	}

	@Test
	public void J33_whoSignedUp() throws Exception {
		signIn("13800000001");
		// The helper inserts at the front, so the second sign-up added becomes the first row
		// below.
		signup("1", "赵强", "1");
		signup("1", "孙敏", "2");
		EventViewActivity view = open(EventViewActivity.class, "1");
		click(view, R.id.llayoutJoin);
		JoinPersonActivity persons = start(JoinPersonActivity.class, nextStarted());
		waitFor(() -> rows(persons, R.id.listviewPersons) == 2);
		View first = row(persons, R.id.listviewPersons, 0);
		assertEquals("孙敏", text(first, R.id.textNicename));
		// Sex "2" shows as female and "1" as male. Company and message each carry their label
		// prefix.
		assertEquals("女", text(first, R.id.textSex));
		assertEquals("单位:东湖纺织厂", text(first, R.id.textCompany));
		assertEquals("留言:孙敏的留言", text(first, R.id.textMessage));
		assertEquals("男", text(row(persons, R.id.listviewPersons, 1), R.id.textSex));
	}

	@Test
	public void J34_anEventsPhotos() throws Exception {
		signIn("13800000001");
		EventViewActivity view = open(EventViewActivity.class, "1");
		click(view, R.id.llayoutShare);
		EventPictureActivity pictures = start(EventPictureActivity.class, nextStarted());
		MultiColumnListView wall = (MultiColumnListView) pictures.findViewById(R.id.list);
		waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 1);
		// The tile sits three levels down from the wall's first child, and its description and
		// click handler live there.
		View tile = ((android.view.ViewGroup) ((android.view.ViewGroup) wall.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("登山路线踩点，风景很好", text(tile, R.id.desc));
		assertTrue(tile.performClick());
		Intent open = nextStarted(PictureViewActivity.class);
		assertEquals("1", open.getStringExtra("id"));
	}

	@Test
	public void eventsAndSignUpsAskAGetMoreThatCameToNothingAgain() throws Exception {
		signIn("13800000001");
		signup("1", "赵强", "1");
		List<Integer> again = Arrays.asList(1, 2, 2, 2);
		// The sign-up list and the event list must give the same sequence from moreAfterAFailure.
		assertEquals(again, moreAfterAFailure("activity/activityApplyLists",
				() -> start(JoinPersonActivity.class, new Intent(app, JoinPersonActivity.class).putExtra("id", "1")), R.id.listviewPersons));
		assertEquals(again, moreAfterAFailure("activity/getlists", () -> {
			TabInteractActivity tab = start(TabInteractActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the wall is in
			click(tab, R.id.btnEvent1);
			return tab;
		}, R.id.listviewInteract));
	}

	// A sign-up from another member, as activity/doapply stores it
	void signup(String eventId, String name, String sex) {
		// Ids come from the store's counter, so repeated calls never collide with seeded rows.
		Store.Signup s = new Store.Signup();
		s.id = "" + server.store.nextId();
		s.user_id = "3";
		s.activity_id = eventId;
		s.type = "1";
		s.name = name;
		s.sex = sex;
		s.company = "东湖纺织厂";
		s.message = name + "的留言";
		// Inserting at index 0 puts the latest sign-up first, and J33's row order depends on this.
		server.store.signups.add(0, s);
	}
}
