/*
 * Drives the merchant screens end to end against seeded server data. Each test signs a member in,
 * then opens screens as a user would: it taps a row, takes the Intent that was started and starts
 * the target activity from it. It then checks the text on screen and the server store. Helpers
 * reach the offers list, the merchants list after tapping btnList, one merchant's Intent, a loaded
 * offer page and a pay screen, each waiting for its asynchronous load. Steps marked ✱ check
 * refusals after which the store must stay unchanged.
 */
package com.selmerix.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmerix.union.api.Client;
import com.selmerix.union.business.BusinessDetailActivity;
import com.selmerix.union.business.BusinessMapViewActivity;
import com.selmerix.union.business.BusinessViewActivity;
import com.selmerix.union.business.CommentListActivity;
import com.selmerix.union.business.EventViewActivity;
import com.selmerix.union.business.PreferenceActivity;
import com.selmerix.union.my.PaySuccessActivity;
import com.selmerix.union.my.PaypointActivity;
import com.selmerix.union.tab.TabBusinessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** J13-J21: the 商家 tab, a merchant's page, offers, paying with points, rating and reviews. */
public class BusinessTest extends AppTest {

	@Test
	public void J13_browseOffers() throws Exception {
		signIn("13800000001");
		TabBusinessActivity tab = start(TabBusinessActivity.class);
		// Five offers are seeded, so reaching that count means the list has loaded.
		waitFor(() -> rows(tab, R.id.listviewBusiness) == 5);
		View row = row(tab, R.id.listviewBusiness, 0);
		assertEquals("超市满100减10", text(row, R.id.textName));
		assertEquals("2025-12-01", text(row, R.id.textTime));
		// Offer rows hide the merchant part of the shared row layout; merchant rows open through
		// llayoutlist instead.
		assertEquals(View.GONE, row.findViewById(R.id.llayoutlist).getVisibility());
		assertTrue(row.findViewById(R.id.llayoutEvent).performClick());
		Intent offer = nextStarted(EventViewActivity.class);
		assertEquals("1", offer.getStringExtra("id"));
		// Every extra is a String, and the end time travels as raw epoch seconds.
		assertEquals("1830297600", offer.getStringExtra("end"));
	}

	@Test
	public void J14_browseMerchantsWithTheirStars() throws Exception {
		signIn("13800000001");
		TabBusinessActivity tab = merchants();
		// ratings: 惠民超市 5 and 4 (4.5 rounds to 5), 健康药房 3, 南桥理发店 none
		int[] stars = {5, 3, 0};
		for (int i = 0; i < 3; i++) {
			// stars counts the rate_yellow images among the five star views.
			assertEquals(stars[i], stars(row(tab, R.id.listviewBusiness, i)));
		}
		View row = row(tab, R.id.listviewBusiness, 1);
		assertEquals("健康药房", text(row, R.id.textBusiName));
		assertEquals("药店", text(row, R.id.textDesc));
		assertTrue(row.findViewById(R.id.llayoutlist).performClick());
		Intent shop = nextStarted(BusinessViewActivity.class);
		// The rounded average travels as the "avg" extra. The id is the merchant's server id, not
		// the row position: row 1 gives "2".
		assertEquals("3", shop.getStringExtra("avg"));
		assertEquals("2", shop.getStringExtra("id"));
	}

	@Test
	public void J15_viewAMerchantCallIntroMap() throws Exception {
		signIn("13800000001");
		// merchant(1) opens the second merchants row, 健康药房.
		BusinessViewActivity shop = start(BusinessViewActivity.class, merchant(1));
		assertEquals("健康药房", text(shop, R.id.textName));
		assertEquals("积分抵现金", text(shop, R.id.textDiscontent).trim());
		assertEquals("西山村人民路12号", text(shop, R.id.textAddress));
		assertEquals(3, stars(shop.getWindow().getDecorView()));

		click(shop, R.id.llayoutPhone);
		AlertDialog confirm = dialog();
		// Calling asks for confirmation first, and the confirm's title includes the number.
		assertEquals("拨打电话: 0574-55502222?", shadowOf(confirm).getTitle().toString());
		// Only the positive button starts the call.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0574-55502222", call.getDataString());

		click(shop, R.id.llayoutIntroduce);
		// Each tap's Intent is started by hand, because Robolectric records started activities
		// without launching them.
		BusinessDetailActivity intro = start(BusinessDetailActivity.class, nextStarted());
		assertEquals("健康药房", text(intro, R.id.textName));
		assertEquals("24小时营业药房。", text(intro, R.id.textContent).trim());

		click(shop, R.id.llayoutMap);
		BusinessMapViewActivity map = start(BusinessMapViewActivity.class, nextStarted());
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
		// The map view's children are read by index: the marker first, then the caption.
		assertEquals(R.drawable.icon_marka,
				shadowOf(((ImageView) mapView.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("纬度：29.8702  经度：121.5501", ((TextView) mapView.getChildAt(1)).getText().toString());
	}

	@Test
	public void J16_aMerchantsOwnOffers() throws Exception {
		signIn("13800000001");
		BusinessViewActivity shop = start(BusinessViewActivity.class, merchant(0));
		click(shop, R.id.llayoutPreference);
		PreferenceActivity offers = start(PreferenceActivity.class, nextStarted());
		// Only this merchant's two offers are listed, while the tab shows all five.
		waitFor(() -> rows(offers, R.id.listviewBusiness) == 2);
		assertEquals("超市满100减10", text(row(offers, R.id.listviewBusiness, 0), R.id.textName));
		assertEquals("国庆购物节满200减30", text(row(offers, R.id.listviewBusiness, 1), R.id.textName));
		assertTrue(row(offers, R.id.listviewBusiness, 1).findViewById(R.id.llayoutEvent).performClick());
		Intent offer = nextStarted(EventViewActivity.class);
		// The second row is offer 4, so the extra carries the server's id, not the tab's order.
		assertEquals("4", offer.getStringExtra("id"));
	}

	@Test
	public void J17_anOffersButtonFollowsItsState() throws Exception {
		signIn("13800000001");
		// offers in list order: 1 for 50 points (20 left), 3 free (no button), 4 ended, 5 none left
		EventViewActivity a = offer(0);
		Button pay = (Button) a.findViewById(R.id.btnPay);
		// The label includes the points price, and the trailing space is part of the expected
		// text.
		assertEquals("兑换 [支付积分：50] ", pay.getText().toString());
		assertTrue(pay.isEnabled());
		assertEquals("20张", text(a, R.id.textNum));
		assertEquals("超市满100减10", text(a, R.id.textName));
		// The start and end dates are joined with 至.
		assertEquals("2025-12-01至2028-01-01", text(a, R.id.textDate));
		// The page is given as it is: "#" in a style ends no URL here.
		String page = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<p style=\"color:#c00\">凭券满100元减10元。</p>"));

		// A free offer hides its button instead of disabling it.
		assertEquals(View.GONE, offer(2).findViewById(R.id.btnPay).getVisibility());
		// Ended and exhausted offers keep the button visible but disabled, with the reason as its
		// label.
		assertButton(offer(3), "活动结束");
		assertButton(offer(4), "已领完，下次请趁早");
	}

	@Test
	public void J18_redeemAnOfferWithPoints() throws Exception {
		Store.User wang = signIn("13800000002"); // 100 points
		EventViewActivity offer = offer(1); // 药房10元代金券, 80 points, 5 left
		click(offer, R.id.btnPay);
		// loaded waits for scrollView, so the fields read below are already filled.
		PaypointActivity pay = loaded(start(PaypointActivity.class, nextStarted()));
		EditText amount = (EditText) pay.findViewById(R.id.editPoint);
		assertEquals("80", amount.getText().toString());
		// With an offer, the amount is fixed at the offer's price and cannot be edited.
		assertFalse(amount.isEnabled());
		assertEquals("100", text(pay, R.id.textPoint));
		// The money shown is the points divided by ten: 80 gives 8.0, as 35 gives 3.5 in J19.
		assertEquals("8.0", text(pay, R.id.textMoney));
		assertEquals("健康药房", text(pay, R.id.textName));
		click(pay, R.id.btnPay);
		// Paying finishes this screen and starts the success screen.
		waitFor(pay::isFinishing);
		PaySuccessActivity done = start(PaySuccessActivity.class, nextStarted());
		assertEquals("支付完成", text(done, R.id.textTitle));
		assertEquals("成功给“健康药房”支付80积分，可以抵用的金额", text(done, R.id.textDesc));
		assertEquals("8.0元", text(done, R.id.textMoney));

		// 100 − 80 leaves 20.
		assertEquals(20, wang.integration);
		assertEquals("28", wang.ledger.get(0).category);
		Store.PayRecord record = server.store.payRecords.get(0);
		assertEquals("80", record.amount);
		// coupon_id ties the record to offer 2, the one that was paid for.
		assertEquals("2", record.coupon_id);
		// the offer is now taken; another member sees one fewer left
		assertButton(offer(1), "只限领一次，您已领过");
		signIn("13800000003");
		EventViewActivity other = offer(1);
		// Another member sees one fewer left: 5 − 1 = 4.
		assertEquals("4张", text(other, R.id.textNum));

		// ✱ 50 points with 20 left is refused on the pay screen
		signIn("13800000002");
		click(offer(0), R.id.btnPay);
		PaypointActivity tooMuch = loaded(start(PaypointActivity.class, nextStarted()));
		click(tooMuch, R.id.btnPay);
		// Offer 1 costs 50 and the balance is 20, so the pay screen refuses with a toast.
		assertEquals("您输入的积分不能大于账户积分余额", ShadowToast.getTextOfLatestToast());
		assertEquals(20, wang.integration);
		// There is no new record; the only one is still the redemption above.
		assertEquals(1, server.store.payRecords.size());
	}

	@Test
	public void J19_payAMerchantAnAmountOfPoints() throws Exception {
		Store.User li = signIn("13800000001"); // 250 points
		// Merchant row 2 without an offer: the amount starts empty and editable.
		PaypointActivity pay = payScreen(2);
		EditText amount = (EditText) pay.findViewById(R.id.editPoint);
		assertEquals("", amount.getText().toString());
		assertTrue(amount.isEnabled());
		assertEquals("250", text(pay, R.id.textPoint));

		// ✱ an amount of 0
		amount.setText("0");
		click(pay, R.id.btnPay);
		assertEquals("您输入的合法的金额", ShadowToast.getTextOfLatestToast());
		// Zero is refused on the screen, and the store stays empty.
		assertTrue(server.store.payRecords.isEmpty());

		// an amount too long for an int
		amount.setText("12345678901");
		click(pay, R.id.btnPay);
		// A value beyond int range gets the same refusal as zero, not an error.
		assertEquals("您输入的合法的金额", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.payRecords.isEmpty());

		amount.setText("35");
		// The money shown updates as the amount is typed: 35 gives 3.5.
		assertEquals("3.5", text(pay, R.id.textMoney));
		click(pay, R.id.btnPay);
		waitFor(pay::isFinishing);
		Intent done = nextStarted(PaySuccessActivity.class);
		assertEquals("南桥理发店", done.getStringExtra("name"));
		// 250 − 35 = 215.
		assertEquals(215, li.integration);
		Store.PayRecord record = server.store.payRecords.get(0);
		assertEquals("35", record.amount);
		// A plain payment records coupon_id 0.
		assertEquals("0", record.coupon_id);
		// The success screen receives the new record's id as order_id.
		assertEquals(record.id, done.getStringExtra("order_id"));
	}

	@Test
	public void J20_rateTheMerchantAfterPaying() throws Exception {
		Store.User li = signIn("13800000001");
		PaypointActivity pay = payScreen(2); // 南桥理发店, not rated yet
		((EditText) pay.findViewById(R.id.editPoint)).setText("10");
		click(pay, R.id.btnPay);
		waitFor(pay::isFinishing);
		PaySuccessActivity rate = start(PaySuccessActivity.class, nextStarted());

		// ✱ no star
		click(rate, R.id.btnSub);
		// Submitting with no star is refused, so the record stays unrated with rate_id 0.
		assertEquals("请评论商家！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.store.payRecords.get(0).rate_id);

		// The fourth star button sets a score of 4.
		click(rate, R.id.btnRate4);
		((EditText) rate.findViewById(R.id.editContent)).setText("手艺不错");
		click(rate, R.id.btnSub);
		// A successful rating shows the tips text and hides the submit button.
		waitFor(() -> rate.findViewById(R.id.textSubTips).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rate.findViewById(R.id.btnSub).getVisibility());
		// The rating ends with a pay.update broadcast, checked as the latest one sent.
		assertEquals("pay.update", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

		Store.PayRecord record = server.store.payRecords.get(0);
		assertNotEquals("0", record.rate_id);
		assertEquals("4", record.score);
		assertEquals("手艺不错", record.content);
		assertEquals("25", li.ledger.get(0).category);
		// 250 − 10 paid = 240, plus the 5 points this rating added.
		assertEquals(240 + 5, li.integration);
		// With one rating of 4, the merchants list now shows four stars for this merchant.
		assertEquals(4, stars(row(merchants(), R.id.listviewBusiness, 2)));
	}

	@Test
	public void J21_readAMerchantsReviews() throws Exception {
		signIn("13800000001");
		BusinessViewActivity shop = start(BusinessViewActivity.class, merchant(0));
		click(shop, R.id.llayoutComment);
		CommentListActivity reviews = start(CommentListActivity.class, nextStarted());
		// 惠民超市 has two seeded reviews.
		waitFor(() -> rows(reviews, R.id.listviewComment) == 2);
		View row = row(reviews, R.id.listviewComment, 0);
		assertEquals("2026-12-03", text(row, R.id.textTime));
		assertEquals("5分", text(row, R.id.textScore));
		assertEquals("东西齐全，服务好。", text(row, R.id.textContent));
		// Review rows hide the reviewer's name.
		assertEquals(View.GONE, row.findViewById(R.id.textName).getVisibility());
		assertEquals("4分", text(row(reviews, R.id.listviewComment, 1), R.id.textScore));
	}

	@Test
	public void reviewsPageOnUntilAShortPage() throws Exception {
		signIn("13800000001");
		for (int i = 0; i < 11; i++) { // 11 paid and rated orders at 南桥理发店
			// Each order is paid and rated directly against the server, so the merchant ends up
			// with eleven reviews of score 2.
			String order = call("pay/dopay?business_id=3&amount=1").get("id").getAsString();
			call("business/doRate?business_id=3&score=2&content=ok&order_id=" + order);
		}
		BusinessViewActivity shop = start(BusinessViewActivity.class, merchant(2));
		click(shop, R.id.llayoutComment);
		CommentListActivity reviews = start(CommentListActivity.class, nextStarted());
		// Page 1 holds ten reviews plus the more row, giving eleven rows.
		waitFor(() -> rows(reviews, R.id.listviewComment) == 11);
		View more = row(reviews, R.id.listviewComment, 10);
		assertEquals("查看更多…", text(more, R.id.list_item_getmore_title));
		assertTrue(more.performClick());
		// page 2 holds one review; the "more" row goes
		waitFor(() -> row(reviews, R.id.listviewComment, 10).findViewById(R.id.textScore) != null);
		// Ten plus one review and no more row is again eleven rows.
		assertEquals(11, rows(reviews, R.id.listviewComment));
	}

	@Test
	public void aGetMoreThatCameToNothingAsksForItsPageAgain() throws Exception {
		signIn("13800000001");
		// The pages asked for are 1 for the first page, then 2 three times, because neither the
		// failed answer nor the unparsable one moves on to the next page.
		List<Integer> again = Arrays.asList(1, 2, 2, 2);
		assertEquals(again, moreAfterAFailure("coupon/getlist",
				() -> start(PreferenceActivity.class, new Intent(app, PreferenceActivity.class).putExtra("id", "1")), R.id.listviewBusiness));
		assertEquals(again, moreAfterAFailure("business/rate",
				() -> start(CommentListActivity.class, new Intent(app, CommentListActivity.class).putExtra("id", "1")), R.id.listviewComment));
		// The merchants list is reached through btnList on the tab, after the offers have loaded.
		assertEquals(again, moreAfterAFailure("business/getlists", () -> {
			TabBusinessActivity tab = offers();
			click(tab, R.id.btnList);
			return tab;
		}, R.id.listviewBusiness));
		// The tab opens on the offers list, which comes from coupon/getlists.
		assertEquals(again, moreAfterAFailure("coupon/getlists", () -> start(TabBusinessActivity.class), R.id.listviewBusiness));
	}

	// --- helpers ---

	/** Calls the server as the signed-in member (not through a screen); returns `data`. */
	private JsonObject call(String pathAndQuery) throws Exception {
		// The token is appended with &, so pathAndQuery must already contain a ?.
		URL url = new URL(Client.BASE_URL + pathAndQuery + "&token=" + app.getToken());
		// Reads the whole reply on the test thread without going through the app's client.
		try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
		}
	}

	private static int stars(View v) {
		int[] ids = {R.id.imgRate1, R.id.imgRate2, R.id.imgRate3, R.id.imgRate4, R.id.imgRate5};
		int n = 0;
		for (int id : ids) {
			// Only star views drawn from rate_yellow are counted.
			if (shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.rate_yellow) {
				n++;
			}
		}
		return n;
	}

	private static void assertButton(Activity offer, String label) {
		Button pay = (Button) offer.findViewById(R.id.btnPay);
		assertEquals(label, pay.getText().toString());
		// A button with a reason label must also be disabled.
		assertFalse(pay.isEnabled());
	}

	/** The 商家 tab with its five offers loaded. */
	private TabBusinessActivity offers() throws InterruptedException {
		TabBusinessActivity tab = start(TabBusinessActivity.class);
		waitFor(() -> rows(tab, R.id.listviewBusiness) == 5);
		return tab;
	}

	/** The 商家 tab showing its merchants list (btnList), loaded. */
	private TabBusinessActivity merchants() throws InterruptedException {
		TabBusinessActivity tab = offers();
		click(tab, R.id.btnList);
		waitFor(() -> rows(tab, R.id.listviewBusiness) == 3);
		return tab;
	}

	/** The Intent that tapping merchant row pos sends. */
	private Intent merchant(int pos) throws InterruptedException {
		// Each call opens a fresh tab and loads the merchants list again.
		assertTrue(row(merchants(), R.id.listviewBusiness, pos).findViewById(R.id.llayoutlist).performClick());
		return nextStarted();
	}

	/** Offer row pos of the tab's offers list, opened and loaded. */
	private EventViewActivity offer(int pos) throws Exception {
		assertTrue(row(offers(), R.id.listviewBusiness, pos).findViewById(R.id.llayoutEvent).performClick());
		EventViewActivity offer = start(EventViewActivity.class, nextStarted());
		// Reflection reads EventViewActivity's private coupon field; a non-null value means the
		// offer has loaded.
		Field coupon = EventViewActivity.class.getDeclaredField("coupon");
		coupon.setAccessible(true);
		waitFor(() -> get(coupon, offer) != null);
		return offer;
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			// Turns the checked exception into a test failure, so get can be used inside a lambda.
			throw new AssertionError(e);
		}
	}

	/** The pay screen of merchant row pos (积分支付), loaded. */
	private PaypointActivity payScreen(int pos) throws InterruptedException {
		BusinessViewActivity shop = start(BusinessViewActivity.class, merchant(pos));
		click(shop, R.id.llayoutPoint);
		// 积分支付 starts the pay screen with this merchant's Intent, and loaded waits for its data.
		return loaded(start(PaypointActivity.class, nextStarted()));
	}
}
