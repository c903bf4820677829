/*
 * Drives the quiz tab against the test server, reading state both from the screen and from
 * server.store. It refuses an empty submit, then checks one page's answer, points and ledger
 * entry. It answers the remaining questions until only the refresh page is left, then brings a
 * reopened question back. The page and option helpers find views by the counter text and by child
 * position.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.union.tab.TabQuestionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** J12: the quiz tab. */
public class QuizTest extends AppTest {

	@Test
	public void J12_answerTheQuiz() throws Exception {
		Store.User me = signIn("13800000001");
		int before = me.integration;
		TabQuestionActivity quiz = start(TabQuestionActivity.class);
		ViewPager pager = (ViewPager) quiz.findViewById(R.id.viewpager);
		// The adapter appears only once the server's list has arrived, so the count is checked
		// only after it is non-null.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		View q1 = page(pager, 0);
		View q2 = page(pager, 1);
		assertEquals("第：1/4题", text(q1, R.id.textNum));

		// Nothing picked: refused, the button comes back.
		assertTrue(q1.findViewById(R.id.btnSub).performClick());
		// The refused submit disables the button and enables it again; waiting for that shows the
		// refusal has finished.
		waitFor(() -> q1.findViewById(R.id.btnSub).isEnabled());
		assertEquals("请选择答案！", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.answers.get("quiz:1:" + me.id));

		// Each page sends its own pick, whatever was tapped on another page.
		option(q1, 1).performClick();
		// The tap on q2 comes after q1's, so the stored "2" below proves the submit read q1's own
		// pick and not the latest tap.
		option(q2, 2).performClick();
		assertTrue(q1.findViewById(R.id.btnSub).performClick());
		AlertDialog done = dialog();
		assertEquals("回答正确！获得积分2", shadowOf(done).getMessage().toString());
		assertEquals("2", server.store.answers.get("quiz:1:" + me.id));
		assertEquals(before + 2, me.integration);
		assertEquals("27", me.ledger.get(0).category);

		// 确定 reloads: the answered question has left.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An answered question leaves the list, so the confirm reloads 4 down to 3 and shifts
		// every page one place left.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		q2 = page(pager, 0);
		assertEquals("第：1/3题", text(q2, R.id.textNum));

		// Answer the rest (wrong or right); then one page offers 刷新.
		for (int left = 3; left > 0; left--) {
			View q = page(pager, 0);
			option(q, 0).performClick();
			// Cleared so that dialog() returns this round's result dialog and not an earlier one.
			ShadowAlertDialog.reset();
			q.findViewById(R.id.btnSub).performClick();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			int n = left - 1;
			waitFor(() -> n > 0 ? pager.getAdapter().getCount() == n : page(pager, 0).findViewById(R.id.btnRefresh) != null);
		}
		assertEquals("1", server.store.answers.get("quiz:4:" + me.id));
		// Only right answers earn: questions 1, 2 and 4.
		assertEquals(before + 6, me.integration);
		assertEquals(1, pager.getAdapter().getCount());
		// 刷新 asks again: a question that is open again comes back.
		server.store.answers.remove("quiz:4:" + me.id);
		assertTrue(page(pager, 0).findViewById(R.id.btnRefresh).performClick());
		waitFor(() -> page(pager, 0).findViewById(R.id.textNum) != null);
	}

	/** The page at position, once the pager shows it. */
	private static View page(ViewPager pager, int position) {
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The counter the wanted page shows, e.g. position 0 of 3 gives "第：1/3题".
		String num = "第：" + (position + 1) + "/" + pager.getAdapter().getCount() + "题";
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.textNum);
			// The pager keeps neighbouring pages as children in no fixed order, so the page is
			// matched by its counter. A page without textNum is the refresh page, accepted only
			// when it is the pager's sole child.
			if (t == null ? pager.getChildCount() == 1 : num.equals(t.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The option button at index (0-based) on a quiz page; the first view is the question. */
	private static View option(View page, int index) {
		return ((ViewGroup) page.findViewById(R.id.llayoutQues)).getChildAt(index + 1);
	}
}
