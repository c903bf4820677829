/*
 * Tests the talents part of the interact tab: the list of talents, paging in a second request, a
 * talent's page with its challengers in pages, the challenge form and the declare form. Each check
 * reads both the screen and server.store, and some tests add records to the store directly. The
 * forms share organizeLoaded, which waits for the profile to fill them, and a last test shows that
 * neither form submits while the profile request fails.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mslibs.widget.MSListView;
import com.selmerix.union.interact.SkillsChallengeActivity;
import com.selmerix.union.interact.SkillsStodeclareActivity;
import com.selmerix.union.interact.SkillsViewActivity;
import com.selmerix.union.tab.TabInteractActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import server.Store;
import server.UnionServer;

/** J35-J38: talents, their challengers, challenging and declaring a talent. */
public class TalentTest extends AppTest {

	@Test
	public void J35_talentList() throws Exception {
		signIn("13800000001");
		TabInteractActivity tab = start(TabInteractActivity.class);
		click(tab, R.id.btnSkills);
		// The declare button appears once the talents sub-tab is chosen.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnApply).getVisibility());
		waitFor(() -> rows(tab, R.id.listviewInteract) == 2);
		View first = row(tab, R.id.listviewInteract, 0);
		assertEquals("高压电工", text(first, R.id.textSkillsName));
		assertEquals("李明", text(first, R.id.textApplyName));
		assertEquals("电工", text(first, R.id.textCategory));
		assertEquals("已认证", text(first, R.id.textJudge));
		assertEquals("未认证", text(row(tab, R.id.listviewInteract, 1), R.id.textJudge));
		// The trailing spaces are part of the shown text and must match exactly.
		assertEquals("单位:东湖纺织厂    ", text(first, R.id.textCompany));
		assertTrue(first.findViewById(R.id.llauoutSkills).performClick());
		Intent view = nextStarted(SkillsViewActivity.class);
		// The talent id is passed as a string extra.
		assertEquals("1", view.getStringExtra("id"));
	}

	@Test
	public void talentsAskAGetMoreThatCameToNothingAgain() throws Exception {
		signIn("13800000001");
		// The list records what the shared helper reports around a failed skill/getLists request;
		// it must read 1, 2, 2, 2.
		assertEquals(Arrays.asList(1, 2, 2, 2), moreAfterAFailure("skill/getLists", () -> {
			TabInteractActivity tab = start(TabInteractActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the wall is in
			click(tab, R.id.btnSkills);
			return tab;
		}, R.id.listviewInteract));
	}

	@Test
	public void J36_talentWithItsChallengersPaged() throws Exception {
		signIn("13800000001");
		// Twelve challengers, each put at the front, so the last one made comes first.
		for (int i = 1; i <= 12; i++) {
			challenge("1", "挑战者" + i);
		}
		SkillsViewActivity view = start(SkillsViewActivity.class, new Intent(app, SkillsViewActivity.class).putExtra("id", "1"));
		// The header row plus a first page of ten challengers makes 11 rows.
		waitFor(() -> rows(view, R.id.listviewTechnique) == 11);
		View header = row(view, R.id.listviewTechnique, 0);
		assertEquals("高压电工", text(header, R.id.textName));
		assertEquals("持高压电工证十年。", text(header, R.id.textDesc).trim());
		assertEquals("技能达人：李明", text(header, R.id.textUsername));
		assertEquals("见证人：王建国", text(header, R.id.textWitness));
		assertEquals("已认证 认证时间:2026-06-01", text(header, R.id.textType));
		assertEquals("挑战者12", text(row(view, R.id.listviewTechnique, 1), R.id.textNicename));
		assertEquals("挑战者12的留言", text(row(view, R.id.listviewTechnique, 1), R.id.textContent));

		// the next page brings the other two challengers (no screen control starts it: the list has no "more" row)
		Field f = SkillsViewActivity.class.getDeclaredField("mSkillsListView");
		f.setAccessible(true);
		((MSListView) f.get(view)).getmoreListViewStart();
		// The second page adds the two left over, 11 + 2 = 13, with the oldest challenger, 挑战者1,
		// last.
		waitFor(() -> rows(view, R.id.listviewTechnique) == 13);
		assertEquals("挑战者1", text(row(view, R.id.listviewTechnique, 12), R.id.textNicename));

		assertTrue(header.findViewById(R.id.btnSub).performClick());
		Intent next = nextStarted(SkillsChallengeActivity.class);
		assertEquals("1", next.getStringExtra("id"));
		assertEquals("高压电工", next.getStringExtra("title"));
		// Opening the challenge form closes this page.
		assertTrue(view.isFinishing());
	}

	@Test
	public void J37_challengeATalent() throws Exception {
		signIn("13800000003");
		Intent intent = new Intent(app, SkillsChallengeActivity.class).putExtra("title", "高压电工").putExtra("id", "1")
				.putExtra("name", "李明").putExtra("content", "<p>持高压电工证十年。</p>").putExtra("status", "2");
		SkillsChallengeActivity challenge = start(SkillsChallengeActivity.class, intent);
		// Status "2" from the Intent is shown as 已认证.
		assertEquals("已认证", text(challenge, R.id.textType));
		assertEquals("李明", text(challenge, R.id.textApplicant));
		organizeLoaded(challenge);
		// The name comes from the signed-in member's profile, not from the Intent.
		assertEquals("陈芳", text(challenge, R.id.editName));

		((EditText) challenge.findViewById(R.id.editAge)).setText("150");
		click(challenge, R.id.btnSub);
		assertEquals("请输入正确的年龄！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.challenges.isEmpty());

		((EditText) challenge.findViewById(R.id.editAge)).setText("34");
		((EditText) challenge.findViewById(R.id.editWords)).setText("我也有电工证");
		click(challenge, R.id.btnSub);
		waitFor(challenge::isFinishing);
		assertEquals("申请挑战成功！", ShadowToast.getTextOfLatestToast());
		Intent back = nextStarted(SkillsViewActivity.class);
		Store.Challenge c = server.store.challenges.get(0);
		assertEquals("1", c.skill_id);
		assertEquals("陈芳", c.name);
		// The company is taken from the profile, with no company typed on the form.
		assertEquals("东湖五金制品公司", c.company);
		assertEquals("34", c.age);

		SkillsViewActivity view = start(SkillsViewActivity.class, back);
		// The header plus the one new challenge gives 2 rows.
		waitFor(() -> rows(view, R.id.listviewTechnique) == 2);
		assertEquals("我也有电工证", text(row(view, R.id.listviewTechnique, 1), R.id.textContent));
	}

	@Test
	public void J38_declareATalent() throws Exception {
		signIn("13800000001");
		TabInteractActivity tab = start(TabInteractActivity.class);
		click(tab, R.id.btnSkills);
		click(tab, R.id.btnApply);
		SkillsStodeclareActivity declare = start(SkillsStodeclareActivity.class, nextStarted());
		organizeLoaded(declare);
		Spinner spinner = (Spinner) declare.findViewById(R.id.spinner);
		waitFor(() -> spinner.getAdapter() != null);
		// Position 2 of the category spinner is stored as 厨艺.
		spinner.setSelection(2);
		((EditText) declare.findViewById(R.id.editAge)).setText("38");
		((EditText) declare.findViewById(R.id.editSkillname)).setText("宁波汤圆");
		click(declare, R.id.btnSub);
		assertEquals("请输入技能描述！", ShadowToast.getTextOfLatestToast());

		((EditText) declare.findViewById(R.id.editDesc)).setText("三十年手艺");
		click(declare, R.id.btnSub);
		waitFor(declare::isFinishing);
		assertEquals("技能申报成功，请等待审核！", ShadowToast.getTextOfLatestToast());
		Store.Talent t = server.store.talents.get(0);
		assertEquals("宁波汤圆", t.skill_name);
		assertEquals("三十年手艺", t.intro);
		assertEquals("厨艺", t.category_name);
		// A new declaration is stored with status "0".
		assertEquals("0", t.status);
		assertEquals("李明", t.name);
	}

	@Test
	public void J37_J38_submitDoesNothingWhileTheProfileIsMissing() throws Exception {
		signIn("13800000001");
		// Declared talents from earlier in this test class may remain, so the count is taken
		// before the attempt.
		int talents = server.store.talents.size();
		// Every profile request fails, so both forms stay without a profile.
		server.route("user/index", r -> { throw new UnionServer.Fail("busy"); });
		Intent intent = new Intent(app, SkillsChallengeActivity.class).putExtra("id", "1").putExtra("content", "");
		SkillsChallengeActivity challenge = start(SkillsChallengeActivity.class, intent);
		waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
		click(challenge, R.id.btnSub);
		// Cleared so that the second wait sees the declare form's own toast and not the challenge
		// form's.
		ShadowToast.reset();
		SkillsStodeclareActivity declare = start(SkillsStodeclareActivity.class);
		waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
		click(declare, R.id.btnSub);
		assertFalse(challenge.isFinishing() || declare.isFinishing());
		assertTrue(server.store.challenges.isEmpty() && server.store.talents.size() == talents);
	}

	// Waits for the profile and the village/company pickers of a form
	void organizeLoaded(Activity a) throws InterruptedException {
		Spinner company = (Spinner) a.findViewById(R.id.spinnerCompany);
		// The test takes the selection leaving the last company entry as the sign that the profile
		// has been applied.
		waitFor(() -> company.getAdapter() != null && company.getSelectedItemPosition() < company.getAdapter().getCount() - 1);
	}

	// A challenge from another member, as challenge/doSkillChallenge stores it
	void challenge(String skillId, String name) {
		Store.Challenge c = new Store.Challenge();
		// The id comes from the store's counter, so each challenge gets a new one.
		c.id = "" + server.store.nextId();
		c.skill_id = skillId;
		c.user_id = "2";
		c.name = name;
		c.company = "东湖纺织厂";
		c.message = name + "的留言";
		// Inserted at index 0, so the newest challenge is first in the list.
		server.store.challenges.add(0, c);
	}
}
