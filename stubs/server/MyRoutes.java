// Backend replacement: the 我的 tab (avatar, star-employee applications and their review, points, my lists, notices, suggestions), jobs J39-J53.
package server;

import static server.UnionServer.msg;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.PayRecord;
import server.Store.Photo;
import server.Store.Signup;
import server.Store.Talent;
import server.Store.User;
import server.UnionServer.Fail;

class MyRoutes {
	// A star-employee application; status "0" waiting, "2" passed (flag 1 once reviewed)
	static class Verify {
		String id, user_id, name, sex, birthday, town, company, native_place, status = "0", create_time;
		int town_id, company_id, flag;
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
			if (r.file == null || r.file.data.length == 0) {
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
			if (r.str("name").trim().length() == 0) {
				throw new Fail("请输入姓名！");
			}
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
			v.name = r.str("name");
			v.sex = r.str("sex");
			v.birthday = r.str("birthday");
			v.town_id = r.num("town_id");
			v.town = r.str("town");
			v.company_id = r.num("company_id");
			v.company = r.str("company");
			v.native_place = r.str("native_place");
			v.status = "0";
			v.flag = 0;
			v.create_time = UnionServer.now();
			return msg("己提交申请，请等待审核！");
		});

		// LevelResponse: the chairman reviewing my application; no application = failure (the form stays open)
		s.route("user/is_level", r -> {
			User u = r.user();
			if (verifyOf(verifies, u) == null) {
				throw new Fail("您还未提交申请");
			}
			User c = chairman(st, u);
			return obj("name", c == null ? "" : c.name, "tel", c == null ? "" : c.tel);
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
			List<PayRecord> all = new ArrayList<PayRecord>();
			for (PayRecord x : st.payRecords) {
				if (u.id.equals(x.user_id)) {
					all.add(x);
				}
			}
			return page(r, all);
		});

		// MyActivity rows
		s.route("user/myApplyActivity", r -> {
			User u = r.user();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Signup x : st.signups) {
				if (u.id.equals(x.user_id)) {
					all.add(obj("id", x.id, "user_id", x.user_id, "activity_id", x.activity_id, "title", x.title,
							"name", x.name, "status", x.status, "type", x.type, "create_time", x.create_time));
				}
			}
			return page(r, all);
		});

		s.route("photo/getListsByUser", r -> {
			User u = r.user();
			List<Photo> all = new ArrayList<Photo>();
			for (Photo p : st.photos) {
				if (u.id.equals(p.user_id)) {
					all.add(p);
				}
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Photo p : page(r, all)) {
				out.add(InteractRoutes.photoRow(r, p));
			}
			return out;
		});

		s.route("user/mySkill", r -> {
			User u = r.user();
			List<Talent> all = new ArrayList<Talent>();
			for (Talent t : st.talents) {
				if (u.id.equals(t.user_id)) {
					all.add(t);
				}
			}
			return page(r, all);
		});

		s.route("notice/getLists", r -> {
			r.user();
			return page(r, notices);
		});

		s.route("notice/view", r -> {
			r.user();
			for (Notice n : notices) {
				if (n.id.equals(r.str("id"))) {
					return n;
				}
			}
			throw new Fail("通知不存在或已删除");
		});

		s.route("suggest/doSuggest", r -> {
			User u = r.user();
			Suggest x = new Suggest();
			x.user_id = u.id;
			x.name = r.str("name");
			x.mobile = r.str("mobile");
			x.email = r.str("email");
			x.content = r.str("content");
			x.image = s.saveUpload(r.file);
			x.create_time = UnionServer.now();
			suggests.add(0, x);
			return msg("提交建议成功！");
		});

		// Advise rows: my suggestions
		s.route("suggest/get_lists", r -> {
			User u = r.user();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Suggest x : suggests) {
				if (u.id.equals(x.user_id)) {
					all.add(obj("name", x.name, "content", x.content, "create_time", x.create_time, "mobile", x.mobile,
							"email", x.email, "reply", x.reply, "image", r.url(x.image)));
				}
			}
			return page(r, all);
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
			User c = chairman(st, m);
			Map<String, Object> o = empl(v, m);
			o.put("user_tel", m.tel);
			o.put("chairman_info", obj("name", c == null ? "" : c.name, "tel", c == null ? "" : c.tel));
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
			v.flag = 1;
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

	static Verify verifyOf(List<Verify> verifies, User u) {
		for (Verify v : verifies) {
			if (v.user_id.equals(u.id)) {
				return v;
			}
		}
		return null;
	}

	static Verify verify(List<Verify> verifies, String id) throws Fail {
		for (Verify v : verifies) {
			if (v.id.equals(id)) {
				return v;
			}
		}
		throw new Fail("申请不存在");
	}

	// type/Empl; integration = the member's balance
	static Map<String, Object> empl(Verify v, User m) {
		return obj("id", v.id, "user_id", v.user_id, "name", v.name, "sex", v.sex, "birthday", v.birthday,
				"town_id", v.town_id, "town", v.town, "company_id", v.company_id, "company", v.company,
				"native_place", v.native_place, "status", v.status, "flag", v.flag, "create_time", v.create_time,
				"integration", m.integration, "tel", m.tel);
	}
}
