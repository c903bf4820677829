// Backend replacement: interaction tab (photo wall, events and sign-ups, talents and challenges), jobs J23-J38.
package server;

import static server.UnionServer.filter;
import static server.UnionServer.find;
import static server.UnionServer.first;
import static server.UnionServer.map;
import static server.UnionServer.msg;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Challenge;
import server.Store.Comment;
import server.Store.Photo;
import server.Store.Signup;
import server.Store.Talent;
import server.Store.User;
import server.UnionServer.Fail;
import server.UnionServer.Req;

class InteractRoutes {
	static class Category {
		String id, name;
	}

	static class Event {
		String id, category_id, title, scroll_banner, end_time, content, max_people, button_name, reward,
				photograph_reward;
	}

	static class SkillCategory {
		String id, title;
	}

	static class PhotoComment extends Comment {
		String photo_id;
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final List<Category> cates = st.seedList("event_categories", Category[].class);
		final List<Event> events = st.seedList("events", Event[].class);
		final List<SkillCategory> skillCates = st.seedList("skill_categories", SkillCategory[].class);
		final List<PhotoComment> comments = new ArrayList<PhotoComment>(); // newest first

		// The photo wall: every photo
		s.route("photo/getlists", r -> {
			r.user();
			return photoRows(r, st.photos);
		});

		// The photos of one event (id)
		s.route("photo/getLists", r -> {
			r.user();
			return photoRows(r, filter(st.photos, p -> p.activity_id.equals(r.str("id"))));
		});

		// activity_id is "12" from the tab or an event id; a user's first kept photo of an event earns its photograph_reward
		s.route("photo/doPhotoShare", r -> {
			User u = r.user();
			if (r.file == null || r.file.length == 0) {
				throw new Fail("请选择要上传的图片");
			}
			Photo p = new Photo();
			p.id = String.valueOf(st.nextId());
			p.user_id = u.id;
			r.fill(p, "activity_id", "content");
			p.name = u.name;
			p.photo = s.saveUpload(r.file);
			p.create_time = UnionServer.now();
			Event e = first(events, x -> x.id.equals(p.activity_id));
			boolean earned = first(st.photos,
					x -> x.activity_id.equals(p.activity_id) && x.user_id.equals(u.id) && x.points > 0) != null;
			p.points = e == null || earned ? 0 : Integer.parseInt(e.photograph_reward);
			st.photos.add(0, p);
			return st.award(u, p.points, "20", e == null ? null : "拍照分享：" + e.title, "分享成功");
		});

		s.route("photo/photoLook", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("id"));
			return obj("id", Integer.parseInt(p.id), "photo", r.url(p.photo), "content", p.content,
					"praise_sum", "" + p.praises.size(), "status", p.status, "create_time", p.create_time,
					"is_owner", p.user_id.equals(u.id) ? 1 : 0);
		});

		s.route("photo/photoReplyLists", r -> {
			User u = r.user();
			return map(page(r, filter(comments, c -> c.photo_id.equals(r.str("photo_id")))), c -> c.row(u));
		});

		s.route("photo/doReply", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("photo_id"));
			PhotoComment c = new PhotoComment();
			c.write(st, r, u);
			c.photo_id = p.id;
			comments.add(0, c);
			return msg("评论回复成功");
		});

		// One like per user and photo (the app adds 1 to the count on every success)
		s.route("photo/doPraise", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("photo_id"));
			if (p.praises.containsKey(u.id)) {
				throw new Fail("您已经赞过了");
			}
			p.praises.put(u.id, System.currentTimeMillis() / 1000);
			return msg("点赞成功");
		});

		s.route("photo/delReply", r -> {
			User u = r.user();
			PhotoComment c = find(comments, x -> x.id == r.num("id"), "评论不存在或已删除");
			own(c.user_id, u, "只能删除自己的评论");
			comments.remove(c);
			return msg("删除成功");
		});

		s.route("photo/del", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("id"));
			own(p.user_id, u, "只能删除自己的图片");
			st.photos.remove(p);
			comments.removeIf(c -> c.photo_id.equals(p.id));
			return st.award(u, -p.points, "20", "删除分享图片", "删除成功");
		});

		s.route("activity/cate", r -> {
			r.user();
			return cates;
		});

		s.route("activity/getlists", r -> {
			r.user();
			return map(page(r, filter(events, e -> e.category_id.equals(r.str("id")))), e -> eventRow(r, st, e));
		});

		s.route("activity/view", r -> {
			r.user();
			return eventRow(r, st, event(events, r.str("id")));
		});

		// Sign-up for oneself (type 1, once, earns the event's reward) or for another (type 2)
		s.route("activity/doapply", r -> {
			User u = r.user();
			Event e = event(events, r.str("activity_id"));
			if (Integer.parseInt(e.max_people) <= 0) {
				throw new Fail("本活动无需报名");
			}
			if (Long.parseLong(e.end_time) * 1000 < System.currentTimeMillis()) {
				throw new Fail("活动结束");
			}
			if (number(st, e.id) >= Integer.parseInt(e.max_people)) {
				throw new Fail("人员已满");
			}
			r.need("name", "姓名不能为空！");
			String type = "2".equals(r.str("type")) ? "2" : "1";
			if (type.equals("1") && first(st.signups,
					x -> x.activity_id.equals(e.id) && x.user_id.equals(u.id) && x.type.equals("1")) != null) {
				throw new Fail("您已报名本活动");
			}
			Signup x = new Signup();
			x.id = String.valueOf(st.nextId());
			x.user_id = u.id;
			x.activity_id = e.id;
			x.title = e.title;
			x.type = type;
			r.fill(x, "name", "sex", "age", "native_place", "company", "town", "mobile", "message");
			x.create_time = UnionServer.now();
			st.signups.add(0, x);
			int reward = Integer.parseInt(e.reward);
			if (type.equals("1") && reward > 0) {
				st.addPoints(u, reward, "21", "参加活动：" + e.title);
			}
			return msg("报名成功,请等待审核!");
		});

		s.route("activity/activityApplyLists", r -> {
			r.user();
			return map(page(r, filter(st.signups, x -> x.activity_id.equals(r.str("id")))),
					x -> obj("name", x.name, "company", x.company, "message", x.message, "sex", x.sex));
		});

		// Every talent, pending ones included (the list labels status "0" 未评定)
		s.route("skill/getLists", r -> {
			r.user();
			return page(r, st.talents);
		});

		s.route("skill/skillView", r -> {
			r.user();
			return talent(st, r.str("id"));
		});

		s.route("challenge/getLists", r -> {
			r.user();
			return page(r, filter(st.challenges, c -> c.skill_id.equals(r.str("id"))));
		});

		s.route("skill/getCategoryLists", r -> {
			r.user();
			return skillCates;
		});

		s.route("challenge/doSkillChallenge", r -> {
			User u = r.user();
			Talent t = talent(st, r.str("id"));
			r.need("name", "请输入姓名！");
			Challenge c = new Challenge();
			c.id = String.valueOf(st.nextId());
			c.skill_id = t.id;
			c.user_id = u.id;
			r.fill(c, "type", "name", "company", "message", "sex", "age", "town", "native_place", "mobile");
			c.create_time = UnionServer.now();
			st.challenges.add(0, c);
			return msg("申请挑战成功！");
		});

		// message is the skill name; the talent waits for review (status "0")
		s.route("skill/doSkillApply", r -> {
			User u = r.user();
			SkillCategory cat = find(skillCates, x -> x.id.equals(r.str("category_id")), "请选择技能分类");
			r.need("name", "请输入姓名！");
			r.need("message", "请输入技能信息！");
			Talent t = new Talent();
			t.id = String.valueOf(st.nextId());
			t.user_id = u.id;
			t.category_id = cat.id;
			t.category_name = cat.title;
			t.skill_name = r.str("message");
			t.message = t.skill_name;
			r.fill(t, "name", "company", "town", "intro", "type", "sex", "age", "native_place", "mobile", "education");
			t.create_time = UnionServer.now();
			st.talents.add(0, t);
			return msg("技能申报成功，请等待审核！");
		});
	}

	// The page of these photos as type/PhotoResponse rows (also for photo/getListsByUser)
	static List<Map<String, Object>> photoRows(Req r, List<Photo> photos) {
		return map(page(r, photos), p -> photoRow(r, p));
	}

	static Map<String, Object> photoRow(Req r, Photo p) {
		int week = 0;
		long since = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
		for (long t : p.praises.values()) {
			week += t >= since ? 1 : 0;
		}
		return obj("id", p.id, "user_id", p.user_id, "content", p.content, "praise_sum", "" + p.praises.size(),
				"week_praise_sum", "" + week, "name", p.name, "photo", r.url(p.photo));
	}

	// An event as type/InteractEvent; number = its sign-ups so far
	static Map<String, Object> eventRow(Req r, Store st, Event e) {
		return obj("id", e.id, "category_id", e.category_id, "title", e.title, "scroll_banner", r.url(e.scroll_banner),
				"end_time", e.end_time, "content", e.content, "max_people", e.max_people, "number", "" + number(st, e.id),
				"button_name", e.button_name, "reward", e.reward, "photograph_reward", e.photograph_reward);
	}

	static int number(Store st, String eventId) {
		return filter(st.signups, x -> x.activity_id.equals(eventId)).size();
	}

	// Owner check: only u's own rows
	static void own(String userId, User u, String message) throws Fail {
		if (!userId.equals(u.id)) {
			throw new Fail(message);
		}
	}

	static Event event(List<Event> events, String id) throws Fail {
		return find(events, e -> e.id.equals(id), "活动不存在或已删除");
	}

	static Photo photo(Store st, String id) throws Fail {
		return find(st.photos, p -> p.id.equals(id), "图片不存在或已删除");
	}

	static Talent talent(Store st, String id) throws Fail {
		return find(st.talents, t -> t.id.equals(id), "技能不存在或已删除");
	}
}
