/*
 * Robolectric tests for the photo wall and photo pages: paging, sharing from the tab or from an
 * event, the detail list with likes and comments, and deleting a comment or a whole photo along
 * with its reward points. wall waits for the adapter to hold an exact count, and tile finds an
 * item's laid-out view by its tag. openPhoto starts a detail page the way a wall tile does and
 * waits for its list to appear. comment posts as another member through a token mapped directly in
 * the store, and photo looks a record up in the store by id.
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
import android.view.View;
import android.widget.EditText;

import com.huewu.pla.lib.MultiColumnListView;
import com.selmerix.union.interact.EventViewActivity;
import com.selmerix.union.interact.PhotoViewActivity;
import com.selmerix.union.interact.PictureShareActivity;
import com.selmerix.union.interact.PictureViewActivity;
import com.selmerix.union.tab.TabInteractActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.Store;

/** J23-J29: the photo wall, sharing, viewing, liking, commenting and deleting. */
public class PhotoTest extends AppTest {

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void J23_wallLoadsTenThenTheNextPageAtTheEndAndReloads() throws Exception {
		signIn("13800000001");
		TabInteractActivity tab = start(TabInteractActivity.class);
		// The first page holds exactly ten tiles.
		MultiColumnListView wall = wall(tab, 10);
		assertEquals("登山路线踩点，风景很好", text(tile(wall, 0), R.id.desc));
		// Page 2 fails once, and the next scroll to the end asks it again.
		failOnce("photo/getlists");
		wall.scrollTo(0, 100000);
		// The 200 ms idle lets the posted scroll handling run and send the page request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
		// Scrolling back to the top and then to the end again asks for page two a second time. It
		// now succeeds, giving 11 items: ten from page one and one from page two.
		wall.scrollTo(0, 0);
		wall.scrollTo(0, 100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor(() -> wall.getAdapter().getCount() == 11);
		assertEquals("车间班组的拔河比赛", text(tile(wall, 10), R.id.desc));

		// btnPicture reloads the wall from the first page
		click(tab, R.id.btnPicture);
		// The reload starts from page one, so the count drops back to ten.
		waitFor(() -> wall.getAdapter().getCount() == 10);

		assertTrue(tile(wall, 0).performClick());
		// A tile click passes the photo's id and the uploader's name.
		Intent open = nextStarted(PictureViewActivity.class);
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("李明", open.getStringExtra("name"));
	}

	@Test
	public void J24_shareAPictureFromTheGallery() throws Exception {
		Store.User user = signIn("13800000001");
		TabInteractActivity tab = start(TabInteractActivity.class);
		click(tab, R.id.btnShare);
		PictureShareActivity share = start(PictureShareActivity.class, nextStarted());
		((EditText) share.findViewById(R.id.editContent)).setText("登山路线");
		click(share, R.id.btnSub);
		// A description under five characters is refused with a dialog, before any picture is
		// picked.
		assertEquals("请输入对图片的描述内容(至少5个字)", shadowOf(dialog()).getMessage());

		assertEquals(Intent.ACTION_GET_CONTENT, pickPicture(share, R.id.llayoutGetPhoto).getAction());
		((EditText) share.findViewById(R.id.editContent)).setText("  登山路线踩点  ");
		click(share, R.id.btnSub);
		waitFor(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// A new photo is inserted at the front of the store's list.
		Store.Photo p = server.store.photos.get(0);
		assertEquals("登山路线踩点", p.content);
		assertEquals("12", p.activity_id);
		assertEquals(user.id, p.user_id);
		assertTrue(server.uploads.get(p.photo).length > 0);

		// A fresh tab shows the new photo as the first tile.
		TabInteractActivity again = start(TabInteractActivity.class);
		MultiColumnListView wall = wall(again, 10);
		assertEquals("登山路线踩点", text(tile(wall, 0), R.id.desc));
	}

	@Test
	public void J25_J26_viewAPhotoAndLikeIt() throws Exception {
		signIn("13800000001");
		// Another member comments first, so the detail list has a header row and one comment row.
		comment("2", "3", "陈芳", "拍得真好");
		PictureViewActivity view = openPhoto("2");
		View header = row(view, R.id.listviewPictureView, 0);
		assertEquals("0", text(header, R.id.textNumber));
		assertEquals("王建国", text(header, R.id.textName));
		assertEquals("2026-12-09", text(header, R.id.textDate));
		assertEquals("工会职工之家新装修完成", text(header, R.id.textContent));
		// The viewer does not own the photo, so the delete controls are hidden on the photo and on
		// the other member's comment.
		assertEquals(View.GONE, view.findViewById(R.id.btnDelete).getVisibility());
		assertEquals("拍得真好", text(row(view, R.id.listviewPictureView, 1), R.id.textDesc));
		assertEquals(View.GONE, row(view, R.id.listviewPictureView, 1).findViewById(R.id.btnDelete).getVisibility());

		// J26: a like counts once
		click(view, R.id.btnZan);
		// The count changes only after the server answers. A second like is refused with a toast,
		// and the store keeps a single praise.
		waitFor(() -> "1".equals(text(view, R.id.textNumber)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		click(view, R.id.btnZan);
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, photo("2").praises.size());
		// the count stays when a comment rebuilds the list
		((EditText) view.findViewById(R.id.editContent)).setText("同感");
		click(view, R.id.btnReply);
		waitFor(() -> rows(view, R.id.listviewPictureView) == 3);
		// The header is rebuilt with the rest of the list, and it must keep the updated count.
		assertEquals("1", text(row(view, R.id.listviewPictureView, 0), R.id.textNumber));

		// the picture opens full screen and the detail closes
		assertTrue(view.findViewById(R.id.imageBanner).performClick());
		Intent full = nextStarted(PhotoViewActivity.class);
		// The greedy pattern strips everything up to the last slash, leaving only the file name to
		// compare with the stored one.
		assertEquals(photo("2").photo, full.getStringExtra("intent.photourl").replaceAll(".*/", ""));
		assertTrue(view.isFinishing());
	}

	@Test
	public void J27_J28_commentThenDeleteTheComment() throws Exception {
		signIn("13800000001");
		PictureViewActivity view = openPhoto("2");
		click(view, R.id.btnReply);
		// An empty reply is refused with a toast before any request is made.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		((EditText) view.findViewById(R.id.editContent)).setText("装修得很漂亮");
		click(view, R.id.btnReply);
		waitFor(() -> rows(view, R.id.listviewPictureView) == 2);
		assertEquals("评论回复成功", ShadowToast.getTextOfLatestToast());
		View mine = row(view, R.id.listviewPictureView, 1);
		assertEquals("装修得很漂亮", text(mine, R.id.textDesc));
		// The comment's author name is shown in the row's TextName view.
		assertEquals("李明", text(mine, R.id.TextName));

		// J28
		assertTrue(mine.findViewById(R.id.btnDelete).performClick());
		AlertDialog confirm = dialog();
		assertEquals("确定要删除吗?", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(view, R.id.listviewPictureView) == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void J29_deleteOwnPhotoTakesItsEventPointsBack() throws Exception {
		Store.User user = signIn("13800000001");
		// The points are captured before the shares to compare against after the delete.
		int before = user.integration;
		// an event photo earns the event's photograph_reward once
		assertEquals("分享成功，获得积分5", shareFromEvent("1", "登山途中的合影"));
		// Only the first photo shared to an event earns its reward. The second share's toast
		// mentions no points, and the total rises by exactly 5.
		assertEquals("分享成功", shareFromEvent("1", "山顶的日出很美"));
		assertEquals(before + 5, user.integration);
		assertEquals("20", user.ledger.get(0).category);

		// The second share sits at index 0, so index 1 is the first event photo, the one that
		// earned the points.
		PictureViewActivity view = openPhoto(server.store.photos.get(1).id);
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnDelete).getVisibility());
		click(view, R.id.btnDelete);
		AlertDialog confirm = dialog();
		assertEquals("删除图片会扣除己获得的积分, 确定要删除吗?", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(view::isFinishing);
		assertEquals("删除成功，扣除积分5", ShadowToast.getTextOfLatestToast());
		// Deleting the rewarded photo takes back its 5 points and removes it from the store. That
		// leaves 12 photos, with the second share first and the seeded photos after it.
		assertEquals(before, user.integration);
		assertEquals(12, server.store.photos.size());
		assertEquals("山顶的日出很美", server.store.photos.get(0).content);
		assertEquals("登山路线踩点，风景很好", server.store.photos.get(1).content);
	}

	// Shares from an event's btnPichshare and returns the server's toast
	String shareFromEvent(String eventId, String content) throws Exception {
		// The event page is opened by id through the AppTest open helper.
		EventViewActivity event = open(EventViewActivity.class, eventId);
		click(event, R.id.btnPichshare);
		PictureShareActivity share = start(PictureShareActivity.class, nextStarted());
		assertEquals(Intent.ACTION_GET_CONTENT, pickPicture(share, R.id.llayoutGetPhoto).getAction());
		((EditText) share.findViewById(R.id.editContent)).setText(content);
		click(share, R.id.btnSub);
		waitFor(share::isFinishing);
		// The latest toast is read only after the share screen finishes, so it is the server's
		// answer to this share.
		return ShadowToast.getTextOfLatestToast();
	}

	// The wall of a screen once it holds n tiles
	MultiColumnListView wall(Activity a, int n) throws InterruptedException {
		MultiColumnListView wall = (MultiColumnListView) a.findViewById(R.id.list);
		// The count must equal n exactly, so a wall that has already loaded more items never
		// satisfies the wait.
		waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == n);
		return wall;
	}

	// The laid-out tile of item i (columns are filled shortest first)
	static View tile(MultiColumnListView wall, int i) {
		// The wall's first child holds the columns, and each column holds its laid-out tiles.
		android.view.ViewGroup columns = (android.view.ViewGroup) wall.getChildAt(0);
		for (int c = 0; c < columns.getChildCount(); c++) {
			android.view.ViewGroup col = (android.view.ViewGroup) columns.getChildAt(c);
			for (int k = 0; k < col.getChildCount(); k++) {
				// Tags are compared by identity against the adapter's item, so only the tile bound
				// to that very object matches.
				if (col.getChildAt(k).getTag() == wall.getAdapter().getItem(i)) {
					return col.getChildAt(k);
				}
			}
		}
		// An item that is not laid out in any column, for example one scrolled off screen, fails
		// the test here.
		throw new AssertionError("no tile " + i);
	}

	@Test
	public void commentsAskAGetMoreThatCameToNothingAgain() throws Exception {
		signIn("13800000001");
		comment("1", "2", "王建国", "好");
		// The detail screen is started directly with a photo id and name extras, as a wall tile
		// would pass them.
		assertEquals(Arrays.asList(1, 2, 2, 2), moreAfterAFailure("photo/photoReplyLists", () -> start(PictureViewActivity.class,
				new Intent(app, PictureViewActivity.class).putExtra("id", "1").putExtra("name", "李明")), R.id.listviewPictureView));
	}

	// Opens a photo as a wall tile does and waits for its detail list
	PictureViewActivity openPhoto(String id) throws InterruptedException {
		Store.Photo p = photo(id);
		Intent intent = new Intent(app, PictureViewActivity.class).putExtra("id", p.id).putExtra("name", p.name);
		PictureViewActivity view = start(PictureViewActivity.class, intent);
		// The wait also needs the header's count view to exist, so the header row has been
		// inflated before tests read it.
		waitFor(() -> rows(view, R.id.listviewPictureView) > 0 && view.findViewById(R.id.textNumber) != null);
		return view;
	}

	Store.Photo photo(String id) {
		for (Store.Photo p : server.store.photos) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		// If the id is not in the store, this returns null and the caller fails when it reads the
		// record.
		return null;
	}

	// A comment from another member, as photo/doReply stores it
	void comment(String photoId, String userTel, String name, String content) throws Exception {
		// The token is "t" plus a one-digit suffix. Appending that suffix to the shared prefix
		// picks the member, so "3" selects the member whose phone ends in 3.
		String token = "t" + userTel;
		server.store.tokens.put(token, server.store.userByTel("1380000000" + userTel));
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.port() + "/photo/doReply?token=" + token
				+ "&photo_id=" + photoId + "&content=" + java.net.URLEncoder.encode(content, "UTF-8"));
		// The body is ignored: opening and closing the stream is enough to send the request.
		url.openStream().close();
	}
}
