/*
 * Exercises the home tab and what it opens: the feed with its paged "more" row, the banner pager,
 * an article with its replies, polls and surveys, and the points each action earns. Tests sign in,
 * start an activity and wait for server data to reach the views. They then check view text, the
 * next started intent, and the server store's answers, the member's points and the head of the
 * ledger. The static text helper flattens a view tree into the text it visibly shows, so a whole
 * feed row or reply compares as one string. Private helpers open the article, post a reply and
 * wait for its row, and collect the option views of a poll or survey.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.union.home.NewsViewActivity;
import com.selmerix.union.home.PollActivity;
import com.selmerix.union.home.QuestionActivity;
import com.selmerix.union.interact.PhotoViewActivity;
import com.selmerix.union.tab.TabHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** J5-J11: the home tab, its banner, articles and replies, polls and surveys. */
public class HomeTest extends AppTest {

	@Test
	public void J5_browseTheHomeFeed() throws Exception {
		signIn("13800000001");
		TabHomeActivity home = start(TabHomeActivity.class);
		ViewGroup list = (ViewGroup) home.findViewById(R.id.llayoutList);
		// The eleven children are ten feed rows plus the "more" row at index 10.
		waitFor(() -> list.getChildCount() == 11);
		// Each row's type tag, title and date come out as one string, because text(View) joins its
		// children with no separator.
		assertEquals("【话题】县总工会召开年度工作会议2026-12-10", text(list.getChildAt(0)));
		assertEquals("【投票】职工食堂满意度投票2026-12-09", text(list.getChildAt(1)));
		assertEquals("【调查】职工培训需求调查2026-12-08", text(list.getChildAt(2)));

		// A failed "more" is asked again by the next tap; then it adds the last two of twelve and goes.
		failOnce("home/lists");
		// The first tap hits the failing request, so the busy toast shows and the "more" row
		// stays. That lets the second tap on the same index ask again.
		assertTrue(list.getChildAt(10).performClick());
		waitFor(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(list.getChildAt(10).performClick());
		waitFor(() -> list.getChildCount() == 12);
		assertEquals("【话题】新版职工之家上线2026-11-20", text(list.getChildAt(11)));

		// The first three rows are a topic, a poll and a survey, and each opens its own screen
		// with id 1.
		Class<?>[] opens = {NewsViewActivity.class, PollActivity.class, QuestionActivity.class};
		for (int i = 0; i < 3; i++) {
			assertTrue(list.getChildAt(i).performClick());
			Intent intent = nextStarted(opens[i]);
			assertEquals("1", intent.getStringExtra("id"));
		}
	}

	@Test
	public void J6_bannerPagesOpenByType() throws Exception {
		signIn("13800000001");
		TabHomeActivity home = start(TabHomeActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// The wait ends only once the adapter is set and all four banner pages exist.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		String[] titles = {"县总工会召开年度工作会议", "职工食堂满意度投票", "迎新年登山活动", "会员专享：超市满减券"};
		// The third and fourth banners open two different classes that share one simple name, so
		// both are fully qualified.
		Class<?>[] opens = {NewsViewActivity.class, PollActivity.class,
				com.selmerix.union.interact.EventViewActivity.class, com.selmerix.union.business.EventViewActivity.class};
		for (int i = 0; i < 4; i++) {
			// Jumping without smooth scroll and idling the main looper lets the pager lay out the
			// page. The page is then found by its text, since the pager's child order need not
			// follow item positions.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			View page = null;
			for (int j = 0; j < pager.getChildCount(); j++) {
				if (titles[i].equals(text(pager.getChildAt(j)))) {
					page = pager.getChildAt(j);
				}
			}
			assertTrue(page.findViewById(R.id.imgBanner).performClick());
			Intent intent = nextStarted(opens[i]);
			assertEquals("1", intent.getStringExtra("id"));
		}
	}

	@Test
	public void J7_readAnArticleAndItsReplies() throws Exception {
		signIn("13800000001");
		NewsViewActivity news = openNews();
		// Row 0 is the article and row 1 the seeded reply from another member.
		assertEquals(3, rows(news, R.id.listviewNewsView));
		View article = row(news, R.id.listviewNewsView, 0);
		View reply = row(news, R.id.listviewNewsView, 1);
		assertEquals("县总工会召开年度工作会议", text(article, R.id.textTitle));
		assertEquals("首次回复奖励5积分", ((EditText) news.findViewById(R.id.editContent)).getHint().toString());
		assertEquals("陈芳2026-12-10会议开得好，明年继续努力！", text(reply));
		// Delete is hidden on a reply that is not the member's own.
		assertEquals(View.GONE, reply.findViewById(R.id.btnDelete).getVisibility());

		// The picture in the article opens full screen.
		Spanned content = (Spanned) ((TextView) article.findViewById(R.id.textContent)).getText();
		// The article's one image is a clickable span. Calling onClick directly stands for a tap
		// on it.
		ClickableSpan[] spans = content.getSpans(0, content.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(article);
		Intent intent = nextStarted(PhotoViewActivity.class);
		String url = intent.getStringExtra("intent.photourl");
		// The photo URL is built from the test server's port, so it follows whatever port the
		// server picked.
		assertEquals("http://127.0.0.1:" + server.port() + "/uploads/seed_meeting.png", url);
		Activity photo = start(PhotoViewActivity.class, intent);
		// A tap on the full-screen photo finishes its activity.
		click(photo, R.id.iv_photo);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void J8_postAReplyFirstOneEarnsPoints() throws Exception {
		Store.User me = signIn("13800000001");
		int before = me.integration;
		NewsViewActivity news = openNews();
		// An empty reply is refused with a toast and never sent.
		click(news, R.id.btnReply);
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		// The first reply earns 5 points and clears the input. It appears at row 1 with delete
		// shown because it is the member's own.
		reply(news, "开得好");
		assertEquals("回复成功，获得积分5", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(news, R.id.editContent));
		View mine = row(news, R.id.listviewNewsView, 1);
		assertTrue(text(mine).startsWith("李明") && text(mine).endsWith("开得好"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnDelete).getVisibility());

		// A second reply earns nothing. The list grows from 3 rows to 5, and the points rise by
		// only 5 in total, with category "22".
		reply(news, "再说一句");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows(news, R.id.listviewNewsView));
		assertEquals(before + 5, me.integration);
		assertEquals("22", me.ledger.get(0).category);
	}

	@Test
	public void J9_deleteOwnReplyTakesItsPointsBack() throws Exception {
		Store.User me = signIn("13800000001");
		int before = me.integration;
		NewsViewActivity news = openNews();
		reply(news, "开得好");
		assertEquals(before + 5, me.integration);

		row(news, R.id.listviewNewsView, 1).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除评论会扣除己获得的积分, 确定要删除吗?", shadowOf(confirm).getTitle().toString());
		// Cancelling the dialog keeps the reply, so the four rows remain.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(news, R.id.listviewNewsView));

		row(news, R.id.listviewNewsView, 1).findViewById(R.id.btnDelete).performClick();
		// Confirming removes the reply and takes its 5 points back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(news, R.id.listviewNewsView) == 3);
		assertEquals("删除成功，扣除积分5", ShadowToast.getTextOfLatestToast());
		assertEquals(before, me.integration);
	}

	@Test
	public void J10_voteInAPoll() throws Exception {
		Store.User me = signIn("13800000001");
		int before = me.integration;
		PollActivity poll = open(PollActivity.class, "1");
		assertEquals("参与投票奖励5积分", text(poll, R.id.textTips));
		// Submitting with nothing chosen only shows a toast.
		click(poll, R.id.btnPoll);
		assertEquals("请选择答案！", ShadowToast.getTextOfLatestToast());

		// Single choice: the last tap wins.
		List<View> options = options(poll, R.id.llayoutOptions, 0);
		// In poll 1, the taps on options 1 and then 2 leave only option 2 chosen. It is stored
		// 1-based as "3", and the vote earns 5 points with category "24".
		options.get(1).performClick();
		options.get(2).performClick();
		click(poll, R.id.btnPoll);
		waitFor(() -> poll.findViewById(R.id.btnPoll).getVisibility() == View.GONE);
		assertEquals("您的投票已提交成功！获得积分5", ShadowToast.getTextOfLatestToast());
		assertEquals("3", server.store.answers.get("vote:1:" + me.id));
		assertEquals(before + 5, me.integration);
		assertEquals("24", me.ledger.get(0).category);

		// Reopening the poll shows it as already taken and hides the vote button.
		PollActivity again = open(PollActivity.class, "1");
		assertEquals("您已参加过本投票", text(again, R.id.textTips));
		assertEquals(View.GONE, again.findViewById(R.id.btnPoll).getVisibility());

		// Multiple choice: each tap toggles its own option.
		PollActivity multi = open(PollActivity.class, "2");
		options = options(multi, R.id.llayoutOptions, 0);
		// In poll 2, the taps on options 0, 2, 3 and then 3 again toggle option 3 back off. That
		// leaves options 0 and 2, stored 1-based as "1,3".
		options.get(0).performClick();
		options.get(2).performClick();
		options.get(3).performClick();
		options.get(3).performClick();
		click(multi, R.id.btnPoll);
		waitFor(() -> server.store.answers.containsKey("vote:2:" + me.id));
		assertEquals("1,3", server.store.answers.get("vote:2:" + me.id));
	}

	@Test
	public void J11_takeASurveyOnce() throws Exception {
		Store.User me = signIn("13800000001");
		int before = me.integration;
		QuestionActivity survey = open(QuestionActivity.class, "1");
		// The survey has three questions: one single choice, one multiple choice and one text
		// answer.
		waitFor(() -> ((ViewGroup) survey.findViewById(R.id.llayoutList)).getChildCount() == 3);
		assertEquals("为了更好地安排培训，请填写本问卷。", text(survey, R.id.textContent));
		assertEquals("参与调查奖励10积分", text(survey, R.id.textTips));
		// A skip of 1 passes over the question's topic view. Index 1 is the second option, stored
		// as "2".
		options(survey, R.id.llayoutOptions, 1).get(1).performClick();
		List<View> checks = options(survey, R.id.llayoutCheck, 1);
		// Checks 0 and 3 are stored as "1,4".
		checks.get(0).performClick();
		checks.get(3).performClick();
		ViewGroup list = (ViewGroup) survey.findViewById(R.id.llayoutList);
		((EditText) list.getChildAt(2).findViewById(R.id.editContent)).setText("多开夜班培训");
		click(survey, R.id.btnSub);
		waitFor(() -> survey.findViewById(R.id.btnSub).getVisibility() == View.GONE);
		assertEquals("您的调查已提交成功！获得积分10", ShadowToast.getTextOfLatestToast());
		// The stored answer has one line per question, in list order, each line an id and its
		// answer joined by "=". Submitting earns 10 points with category "23".
		assertEquals("11=2\n12=1,4\n13=多开夜班培训\n", server.store.answers.get("survey:1:" + me.id));
		assertEquals(before + 10, me.integration);
		assertEquals("23", me.ledger.get(0).category);

		// Reopening the survey shows it as already taken and hides submit.
		QuestionActivity again = open(QuestionActivity.class, "1");
		assertEquals("您已参加过本调查", text(again, R.id.textTips));
		assertEquals(View.GONE, again.findViewById(R.id.btnSub).getVisibility());
	}

	@Test
	public void J11_aSurveyWithNoQuestionsIsSent() throws Exception {
		signIn("13800000001");
		// With an empty question list, submit still goes through and the survey shows as taken.
		server.route("survey/getTopicLists", r -> new ArrayList<Object>());
		QuestionActivity survey = open(QuestionActivity.class, "1");
		click(survey, R.id.btnSub);
		waitFor(() -> survey.findViewById(R.id.btnSub).getVisibility() == View.GONE);
		assertEquals("您已参加过本调查", text(survey, R.id.textTips));
	}

	@Test
	public void repliesAskAGetMoreThatCameToNothingAgain() throws Exception {
		signIn("13800000001");
		// Replies give the same sequence from moreAfterAFailure as the event and sign-up lists.
		assertEquals(Arrays.asList(1, 2, 2, 2), moreAfterAFailure("news/replies",
				() -> start(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("id", "1")), R.id.listviewNewsView));
	}

	private NewsViewActivity openNews() throws Exception {
		NewsViewActivity news = start(NewsViewActivity.class, new Intent(app, NewsViewActivity.class).putExtra("id", "1"));
		// More than one row means the replies have loaded below the article row.
		waitFor(() -> rows(news, R.id.listviewNewsView) > 1);
		return news;
	}

	private void reply(NewsViewActivity news, String content) throws Exception {
		// The row count before posting is kept, so the wait ends exactly when the new reply's row
		// arrives.
		int n = rows(news, R.id.listviewNewsView);
		((EditText) news.findViewById(R.id.editContent)).setText(content);
		click(news, R.id.btnReply);
		waitFor(() -> rows(news, R.id.listviewNewsView) == n + 1);
	}

	/** The children of the first group with this id in llayoutList, from index skip (after the topic). */
	private List<View> options(Activity a, int groupId, int skip) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.llayoutList);
		ViewGroup group = null;
		// Children of llayoutList are scanned in order until one contains a view with groupId.
		for (int i = 0; group == null; i++) {
			group = (ViewGroup) list.getChildAt(i).findViewById(groupId);
		}
		List<View> out = new ArrayList<View>();
		for (int i = skip; i < group.getChildCount(); i++) {
			out.add(group.getChildAt(i));
		}
		return out;
	}

	/** The visible texts under v, joined. */
	static String text(View v) {
		// Hidden views add nothing, so hidden labels never appear in joined texts.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// An EditText falls through to the empty builder, so typed input is never part of the
		// joined text.
		if (v instanceof TextView && !(v instanceof EditText)) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
