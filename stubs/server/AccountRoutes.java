// Backend replacement: start and account endpoints (welcome, auth/*, unit/getlists, user/index), jobs J1-J4.
package server;

import static server.UnionServer.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import server.Store.User;
import server.UnionServer.Fail;

class AccountRoutes {
	static class Unit {
		int id;
		String name;
		Unit[] companies;
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final List<Unit> villages = st.seedList("villages", Unit[].class);
		final int invitePoints = st.seed.getAsJsonObject("rules").get("invite_points").getAsInt();
		final Random random = new Random();

		// PingResponse; -Dunion.version=1.1 makes the app offer an update
		s.route("welcome", r -> obj("name", "职工之家", "version", System.getProperty("union.version", "1.0"),
				"url", r.url("gonghui.apk")));

		s.route("auth/retrieve", r -> {
			String tel = r.str("tel");
			User u = st.userByTel(tel);
			if ("0".equals(r.str("flag")) && u == null) {
				throw new Fail("您还未注册，请先注册", 500);
			}
			if ("1".equals(r.str("flag")) && u != null) {
				throw new Fail("该手机号已注册，请直接登录");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			st.codes.put(tel, code);
			System.out.println("SMS code for " + tel + ": " + code);
			return obj("message", "验证码已发送");
		});

		s.route("auth/signin", r -> {
			String tel = r.str("tel");
			User u = st.userByTel(tel);
			if (u == null) {
				throw new Fail("您还未注册，请先注册");
			}
			checkCode(st, tel, r.str("code"));
			int isNew = u.signedIn ? 0 : 1;
			u.signedIn = true;
			return obj("token", newToken(st, u), "isNewUser", isNew);
		});

		s.route("auth/signup", r -> {
			String tel = r.str("tel");
			if (st.userByTel(tel) != null) {
				throw new Fail("该手机号已注册，请直接登录");
			}
			r.need("name", "姓名不能为空！");
			checkCode(st, tel, r.str("code"));
			User u = new User();
			u.id = String.valueOf(st.nextId());
			r.fill(u, "tel", "name", "u_tel", "town", "town_id", "company", "company_id");
			u.nick = u.name;
			u.signedIn = true;
			st.users.add(u);
			User inviter = st.userByTel(u.u_tel);
			if (inviter != null && inviter != u) {
				st.addPoints(inviter, invitePoints, "30", "邀请好友：" + u.name);
			}
			return obj("token", newToken(st, u));
		});

		s.route("auth/is_recommend", r -> obj("message", "", "content", "0"));

		// p=0: villages; p=<village id>: its companies and "other" (id 0)
		s.route("unit/getlists", r -> {
			int p = r.num("p");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Unit v : villages) {
				if (p == 0) {
					out.add(obj("id", v.id, "name", v.name));
				} else if (v.id == p && v.companies != null) {
					for (Unit c : v.companies) {
						out.add(obj("id", c.id, "name", c.name));
					}
				}
			}
			if (p != 0) {
				out.add(obj("id", 0, "name", "其他"));
			}
			return out;
		});

		// UserInfo; record = this year's points
		s.route("user/index", r -> {
			User u = r.user();
			u.record = String.valueOf(st.points(u, null));
			JsonObject o = UnionServer.GSON.toJsonTree(u).getAsJsonObject();
			o.addProperty("avatar", r.url(u.avatar));
			return o;
		});
	}

	static void checkCode(Store st, String tel, String code) throws Fail {
		String issued = st.codes.get(tel);
		if (issued == null || !issued.equals(code)) {
			throw new Fail("验证码不正确");
		}
		st.codes.remove(tel);
	}

	static String newToken(Store st, User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		st.tokens.put(token, u);
		return token;
	}
}
