// Backend replacement: the 我的 tab (avatar, star-employee applications and their review, points, my lists, notices, suggestions), jobs J39-J53.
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

import server.Store.User;
import server.UnionServer.Fail;

class MyRoutes {
	// A star-employee application; status "0" waiting, "2" passed (written with flag 1)
	static class Verify {
		String id, user_id, name, sex, birthday, town, company, native_place, status = "0", create_time;
		int town_id, company_id;
	}

	static class Notice {
		String id, title, content, level_id, create_time;
	}

	// A suggestion, written as type/Advise; reply "" until answered; image = upload name or ""
	static class Suggest {
		String user_id, name, content, create_time, mobile, email, reply = "", image = "";
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final int upgrade = st.seed.getAsJsonObject("rules").get("upgrade_points").getAsInt();
		final List<Verify> verifies = st.seedList("verifies", Verify[].class); // newest first
		final List<Notice> notices = st.seedList("notices", Notice[].class);
		final List<Suggest> suggests = st.seedList("suggests", Suggest[].class); // newest first

		s.route("user/updateAvatar", r -> {
			User u = r.user();
			if (r.file == null || r.file.length == 0) {
				throw new Fail("请选择头像图片");
			}
			u.avatar = s.saveUpload(r.file);
			return obj("message", "头像已更新", "avatar", r.url(u.avatar));
		});

		// The year's points must reach the threshold; a company outside the system ("other", id 0) is refused;
		// sending again replaces a waiting application
		s.route("user/userVerify", r -> {
			User u = r.user();
			if (yearPoints(st, u) < upgrade) {
				throw new Fail("您本年度积分尚未达到" + upgrade + "积分，不能申请优秀员工！");
			}
			r.need("name", "请输入姓名！");
			if (r.num("town_id") <= 0 || r.num("company_id") <= 0) {
				throw new Fail("您所在企业尚未纳入系统，请联系55501234增加");
			}
			Verify v = verifyOf(verifies, u);
			if (v != null && "2".equals(v.status)) {
				throw new Fail("您已是星级职工，无需再次申请");
			}
			if (v == null) {
				v = new Verify();
				v.id = String.valueOf(st.nextId());
				v.user_id = u.id;
				verifies.add(0, v);
			}
			r.fill(v, "name", "sex", "birthday", "town_id", "town", "company_id", "company", "native_place");
			v.status = "0";
			v.create_time = UnionServer.now();
			return msg("己提交申请，请等待审核！");
		});

		// LevelResponse: the chairman reviewing my application; no application = failure (the form stays open)
		s.route("user/is_level", r -> {
			User u = r.user();
			if (verifyOf(verifies, u) == null) {
				throw new Fail("您还未提交申请");
			}
			return chairmanInfo(st, u);
		});

		// PointResponse: record = balance, year = points earned this year, upgrade = threshold
		s.route("user/getRecord", r -> {
			User u = r.user();
			return obj("record", u.integration, "upgrade", upgrade, "year", yearPoints(st, u));
		});

		s.route("user/getYearRecord", r -> obj("record", yearPoints(st, r.user())));

		s.route("user/getRecordAnswer", r -> obj("record", st.points(r.user(), "27")));

		s.route("record/recordLists", r -> page(r, r.user().ledger));

		s.route("user/my_pay_lists", r -> {
			User u = r.user();
			return page(r, filter(st.payRecords, x -> u.id.equals(x.user_id)));
		});

		// MyActivity rows
		s.route("user/myApplyActivity", r -> {
			User u = r.user();
			return map(page(r, filter(st.signups, x -> u.id.equals(x.user_id))), x -> obj("id", x.id,
					"user_id", x.user_id, "activity_id", x.activity_id, "title", x.title, "name", x.name,
					"status", x.status, "type", x.type, "create_time", x.create_time));
		});

		s.route("photo/getListsByUser", r -> {
			User u = r.user();
			return InteractRoutes.photoRows(r, filter(st.photos, p -> u.id.equals(p.user_id)));
		});

		s.route("user/mySkill", r -> {
			User u = r.user();
			return page(r, filter(st.talents, t -> u.id.equals(t.user_id)));
		});

		s.route("notice/getLists", r -> {
			r.user();
			return page(r, notices);
		});

		s.route("notice/view", r -> {
			r.user();
			return find(notices, n -> n.id.equals(r.str("id")), "通知不存在或已删除");
		});

		s.route("suggest/doSuggest", r -> {
			User u = r.user();
			Suggest x = new Suggest();
			x.user_id = u.id;
			r.fill(x, "name", "mobile", "email", "content");
			x.image = s.saveUpload(r.file);
			x.create_time = UnionServer.now();
			suggests.add(0, x);
			return msg("提交建议成功！");
		});

		// Advise rows: my suggestions
		s.route("suggest/get_lists", r -> {
			User u = r.user();
			return map(page(r, filter(suggests, x -> u.id.equals(x.user_id))), x -> obj("name", x.name,
					"content", x.content, "create_time", x.create_time, "mobile", x.mobile, "email", x.email,
					"reply", x.reply, "image", r.url(x.image)));
		});

		// Empl rows: the applications this chairman reviews
		s.route("verify/getLists", r -> {
			User c = r.user();
			if (!"1".equals(c.admin)) {
				throw new Fail("您没有审核权限");
			}
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Verify v : verifies) {
				User m = st.user(v.user_id);
				if (m != null && chairman(st, m) == c) {
					all.add(empl(v, m));
				}
			}
			return page(r, all);
		});

		s.route("verify/viewVerifyInfo", r -> {
			r.user();
			Verify v = verify(verifies, r.str("verify_id"));
			User m = st.user(v.user_id);
			Map<String, Object> o = empl(v, m);
			o.put("user_tel", m.tel);
			o.put("chairman_info", chairmanInfo(st, m));
			return o;
		});

		// The reviewing chairman passes: the application is done and the member goes up one level
		s.route("verify/doPassVerify", r -> {
			User c = r.user();
			Verify v = verify(verifies, r.str("id"));
			User m = st.user(v.user_id);
			if (!"1".equals(c.admin) || chairman(st, m) != c) {
				throw new Fail("您没有审核权限");
			}
			if ("2".equals(v.status)) {
				throw new Fail("该职工已审核通过");
			}
			v.status = "2";
			m.level_id = String.valueOf(Math.min(5, Integer.parseInt(m.level_id) + 1));
			return msg("审核成功，" + m.name + "已升级为星级职工");
		});
	}

	// Net points of this year, spending (28) left out
	static int yearPoints(Store st, User u) {
		return st.points(u, null) - st.points(u, "28");
	}

	// The chairman (admin "1") of the member's organisation, else the first one
	static User chairman(Store st, User u) {
		User first = null;
		for (User x : st.users) {
			if ("1".equals(x.admin)) {
				if (x.organization_id.equals(u.organization_id)) {
					return x;
				}
				if (first == null) {
					first = x;
				}
			}
		}
		return first;
	}

	// LevelResponse / chairman_info: the member's chairman (name and tel "" without one)
	static Map<String, Object> chairmanInfo(Store st, User u) {
		User c = chairman(st, u);
		return obj("name", c == null ? "" : c.name, "tel", c == null ? "" : c.tel);
	}

	static Verify verifyOf(List<Verify> verifies, User u) {
		return first(verifies, v -> v.user_id.equals(u.id));
	}

	static Verify verify(List<Verify> verifies, String id) throws Fail {
		return find(verifies, v -> v.id.equals(id), "申请不存在");
	}

	// type/Empl; integration = the member's balance
	static Map<String, Object> empl(Verify v, User m) {
		return obj("id", v.id, "user_id", v.user_id, "name", v.name, "sex", v.sex, "birthday", v.birthday,
				"town_id", v.town_id, "town", v.town, "company_id", v.company_id, "company", v.company,
				"native_place", v.native_place, "status", v.status, "flag", "2".equals(v.status) ? 1 : 0,
				"create_time", v.create_time,
				"integration", m.integration, "tel", m.tel);
	}
}
