// Backend replacement: interaction tab (photo wall, events and sign-ups, talents and challenges), jobs J23-J38.
package server;

import static server.UnionServer.msg;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Challenge;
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

	static class Comment {
		int id;
		String photo_id, content, create_time, user_id, name;
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final List<Category> cates = st.seedList("event_categories", Category[].class);
		final List<Event> events = st.seedList("events", Event[].class);
		final List<SkillCategory> skillCates = st.seedList("skill_categories", SkillCategory[].class);
		final List<Comment> comments = new ArrayList<Comment>(); // newest first

		// The photo wall: every photo
		s.route("photo/getlists", r -> {
			r.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Photo p : page(r, st.photos)) {
				out.add(photoRow(r, p));
			}
			return out;
		});

		// The photos of one event (id)
		s.route("photo/getLists", r -> {
			r.user();
			List<Photo> all = new ArrayList<Photo>();
			for (Photo p : st.photos) {
				if (p.activity_id.equals(r.str("id"))) {
					all.add(p);
				}
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Photo p : page(r, all)) {
				out.add(photoRow(r, p));
			}
			return out;
		});

		// activity_id is "12" from the tab or an event id; a user's first kept photo of an event earns its photograph_reward
		s.route("photo/doPhotoShare", r -> {
			User u = r.user();
			if (r.file == null || r.file.data.length == 0) {
				throw new Fail("请选择要上传的图片");
			}
			Photo p = new Photo();
			p.id = String.valueOf(st.nextId());
			p.user_id = u.id;
			p.activity_id = r.str("activity_id");
			p.content = r.str("content");
			p.name = u.name;
			p.photo = s.saveUpload(r.file);
			p.create_time = UnionServer.now();
			Event e = event(events, p.activity_id);
			boolean earned = false;
			for (Photo x : st.photos) {
				earned |= x.activity_id.equals(p.activity_id) && x.user_id.equals(u.id) && x.points > 0;
			}
			p.points = e == null || earned ? 0 : Integer.parseInt(e.photograph_reward);
			st.photos.add(0, p);
			if (p.points > 0) {
				st.addPoints(u, p.points, "20", "拍照分享：" + e.title);
				return msg("分享成功，获得积分" + p.points);
			}
			return msg("分享成功");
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
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Comment c : comments) {
				if (c.photo_id.equals(r.str("photo_id"))) {
					all.add(obj("id", c.id, "content", c.content, "create_time", c.create_time, "user_id", c.user_id,
							"name", c.name, "is_owner", c.user_id.equals(u.id) ? 1 : 0));
				}
			}
			return page(r, all);
		});

		s.route("photo/doReply", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("photo_id"));
			if (r.str("content").trim().length() == 0) {
				throw new Fail("请输入回复内容");
			}
			Comment c = new Comment();
			c.id = st.nextId();
			c.photo_id = p.id;
			c.content = r.str("content");
			c.create_time = UnionServer.now();
			c.user_id = u.id;
			c.name = u.name;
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
			for (Comment c : comments) {
				if (c.id == r.num("id")) {
					if (!c.user_id.equals(u.id)) {
						throw new Fail("只能删除自己的评论");
					}
					comments.remove(c);
					return msg("删除成功");
				}
			}
			throw new Fail("评论不存在或已删除");
		});

		s.route("photo/del", r -> {
			User u = r.user();
			Photo p = photo(st, r.str("id"));
			if (!p.user_id.equals(u.id)) {
				throw new Fail("只能删除自己的图片");
			}
			st.photos.remove(p);
			comments.removeIf(c -> c.photo_id.equals(p.id));
			if (p.points > 0) {
				st.addPoints(u, -p.points, "20", "删除分享图片");
				return msg("删除成功，扣除积分" + p.points);
			}
			return msg("删除成功");
		});

		s.route("activity/cate", r -> {
			r.user();
			return cates;
		});

		s.route("activity/getlists", r -> {
			r.user();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Event e : events) {
				if (e.category_id.equals(r.str("id"))) {
					all.add(eventRow(r, st, e));
				}
			}
			return page(r, all);
		});

		s.route("activity/view", r -> {
			r.user();
			Event e = event(events, r.str("id"));
			if (e == null) {
				throw new Fail("活动不存在或已删除");
			}
			return eventRow(r, st, e);
		});

		// Sign-up for oneself (type 1, once, earns the event's reward) or for another (type 2)
		s.route("activity/doapply", r -> {
			User u = r.user();
			Event e = event(events, r.str("activity_id"));
			if (e == null) {
				throw new Fail("活动不存在或已删除");
			}
			if (Integer.parseInt(e.max_people) <= 0) {
				throw new Fail("本活动无需报名");
			}
			if (Long.parseLong(e.end_time) * 1000 < System.currentTimeMillis()) {
				throw new Fail("活动结束");
			}
			if (number(st, e.id) >= Integer.parseInt(e.max_people)) {
				throw new Fail("人员已满");
			}
			if (r.str("name").trim().length() == 0) {
				throw new Fail("姓名不能为空！");
			}
			String type = "2".equals(r.str("type")) ? "2" : "1";
			if (type.equals("1")) {
				for (Signup x : st.signups) {
					if (x.activity_id.equals(e.id) && x.user_id.equals(u.id) && x.type.equals("1")) {
						throw new Fail("您已报名本活动");
					}
				}
			}
			Signup x = new Signup();
			x.id = String.valueOf(st.nextId());
			x.user_id = u.id;
			x.activity_id = e.id;
			x.title = e.title;
			x.type = type;
			x.name = r.str("name");
			x.sex = r.str("sex");
			x.age = r.str("age");
			x.native_place = r.str("native_place");
			x.company = r.str("company");
			x.town = r.str("town");
			x.mobile = r.str("mobile");
			x.message = r.str("message");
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
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Signup x : st.signups) {
				if (x.activity_id.equals(r.str("id"))) {
					all.add(obj("name", x.name, "company", x.company, "message", x.message, "sex", x.sex));
				}
			}
			return page(r, all);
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
			List<Challenge> all = new ArrayList<Challenge>();
			for (Challenge c : st.challenges) {
				if (c.skill_id.equals(r.str("id"))) {
					all.add(c);
				}
			}
			return page(r, all);
		});

		s.route("skill/getCategoryLists", r -> {
			r.user();
			return skillCates;
		});

		s.route("challenge/doSkillChallenge", r -> {
			User u = r.user();
			Talent t = talent(st, r.str("id"));
			if (r.str("name").trim().length() == 0) {
				throw new Fail("请输入姓名！");
			}
			Challenge c = new Challenge();
			c.id = String.valueOf(st.nextId());
			c.skill_id = t.id;
			c.user_id = u.id;
			c.type = r.str("type");
			c.name = r.str("name");
			c.company = r.str("company");
			c.message = r.str("message");
			c.create_time = UnionServer.now();
			c.sex = r.str("sex");
			c.age = r.str("age");
			c.town = r.str("town");
			c.native_place = r.str("native_place");
			c.mobile = r.str("mobile");
			st.challenges.add(0, c);
			return msg("申请挑战成功！");
		});

		// message is the skill name; the talent waits for review (status "0")
		s.route("skill/doSkillApply", r -> {
			User u = r.user();
			SkillCategory cat = null;
			for (SkillCategory x : skillCates) {
				if (x.id.equals(r.str("category_id"))) {
					cat = x;
				}
			}
			if (cat == null) {
				throw new Fail("请选择技能分类");
			}
			if (r.str("name").trim().length() == 0) {
				throw new Fail("请输入姓名！");
			}
			if (r.str("message").trim().length() == 0) {
				throw new Fail("请输入技能信息！");
			}
			Talent t = new Talent();
			t.id = String.valueOf(st.nextId());
			t.user_id = u.id;
			t.category_id = cat.id;
			t.category_name = cat.title;
			t.skill_name = r.str("message");
			t.message = t.skill_name;
			t.name = r.str("name");
			t.company = r.str("company");
			t.town = r.str("town");
			t.intro = r.str("intro");
			t.create_time = UnionServer.now();
			t.type = r.str("type");
			t.sex = r.str("sex");
			t.age = r.str("age");
			t.native_place = r.str("native_place");
			t.mobile = r.str("mobile");
			t.education = r.str("education");
			st.talents.add(0, t);
			return msg("技能申报成功，请等待审核！");
		});
	}

	// A photo as type/PhotoResponse (also for photo/getListsByUser)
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
		int n = 0;
		for (Signup x : st.signups) {
			n += x.activity_id.equals(eventId) ? 1 : 0;
		}
		return n;
	}

	static Event event(List<Event> events, String id) {
		for (Event e : events) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	static Photo photo(Store st, String id) throws Fail {
		for (Photo p : st.photos) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		throw new Fail("图片不存在或已删除");
	}

	static Talent talent(Store st, String id) throws Fail {
		for (Talent t : st.talents) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		throw new Fail("技能不存在或已删除");
	}
}
