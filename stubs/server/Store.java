// Backend replacement: in-memory state (users, tokens, SMS codes, points ledgers) seeded from server/seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	// A member; the fields without `transient` are written as UserInfo (user/index)
	public static class User {
		public String id = "", tel = "", name = "", nick = "", birthday = "0000-00-00", avatar = "", sex = "1",
				age = "", record = "0";
		public int town_id;
		public String town = "", level_id = "1", native_place = "";
		public int company_id;
		public String company = "", organization_id = "0", admin = "0";
		public int integration;
		public transient String u_tel = "";
		public transient boolean signedIn;
		public transient List<Point> ledger = new ArrayList<Point>();
	}

	// A ledger row, written as type/Point (category codes as jobs.md J42: 20..30)
	public static class Point {
		public String id, user_id, business_id = "0", amount, type, category, create_year, create_time, record,
				remark = "";
	}

	// A reply to an article or a photo; row() writes it for the reader u
	public static class Comment {
		public int id;
		public String content, create_time, user_id, name;

		// Takes the content (not blank), a new id, the time and u as the author
		void write(Store st, UnionServer.Req r, User u) throws UnionServer.Fail {
			content = r.need("content", "请输入回复内容");
			id = st.nextId();
			create_time = UnionServer.now();
			user_id = u.id;
			name = u.name;
		}

		Map<String, Object> row(User u) {
			return UnionServer.obj("id", id, "content", content, "create_time", create_time, "user_id", user_id,
					"name", name, "is_owner", user_id.equals(u.id) ? 1 : 0);
		}
	}

	// A shared photo (photo/*), written as PhotoResponse by photoRow; photo = upload or seed picture name (Req.url)
	public static class Photo {
		public String id, user_id, activity_id, content, name, photo, status = "1", create_time;
		public transient int points; // earned on sharing, taken back on delete
		public transient Map<String, Long> praises = new HashMap<String, Long>(); // user id -> epoch second
	}

	// An event sign-up (activity/doapply); type "1" for oneself, "2" for another; status "0" pending
	public static class Signup {
		public String id, user_id, activity_id, title, type, name, sex, age, native_place, company, town, message,
				status = "0", create_time;
		public transient String mobile;
	}

	// A talent (seed "talents" or skill/doSkillApply), written as type/Skills; status "0" pending review
	public static class Talent {
		public String id, user_id, category_id, category_name, skill_name, message, name, company, town,
				status = "0", intro, witness = "", arrive_date = "0000-00-00", create_time;
		public transient String type, sex, age, native_place, mobile, education;
	}

	// A challenge of a talent (challenge/doSkillChallenge), written as type/SkillPerson; skill_id = talent id
	public static class Challenge {
		public String id, skill_id, user_id, type, name, company, message, create_time;
		public transient String sex, age, town, native_place, mobile;
	}

	// A payment to a merchant (pay/dopay), written as type/PayRecord; id = order_id, rate_id "0" until rated
	public static class PayRecord {
		public String id, business_id, amount, order_id, name, rate_id = "0", content = "", score = "0", create_time,
				rate_time = "";
		public transient String user_id, coupon_id, no;
	}

	// Seed form of a user: the user plus its starting ledger rows
	static class SeedUser extends User {
		SeedPoint[] points;
	}

	static class SeedPoint {
		int amount;
		String category, remark;
	}

	public final JsonObject seed;
	public final List<User> users = new ArrayList<User>();
	public final Map<String, User> tokens = new HashMap<String, User>();
	public final Map<String, String> codes = new HashMap<String, String>(); // tel -> SMS code
	// What a user sent, by "<kind>:<item id>:<user id>" (kind vote, survey, quiz); a key = done
	public final Map<String, String> answers = new HashMap<String, String>();
	// Interaction state, newest first (InteractRoutes writes; the "my" routes read)
	public final List<Photo> photos;
	public final List<Signup> signups = new ArrayList<Signup>();
	public final List<Talent> talents;
	public final List<Challenge> challenges = new ArrayList<Challenge>();
	// Payments, newest first (BusinessRoutes writes; user/my_pay_lists reads)
	public final List<PayRecord> payRecords = new ArrayList<PayRecord>();
	int lastId = 1000;

	Store() {
		seed = readSeed();
		photos = seedList("photos", Photo[].class);
		talents = seedList("talents", Talent[].class);
		for (SeedUser su : seedList("users", SeedUser[].class)) {
			SeedPoint[] pts = su.points;
			su.points = null;
			users.add(su);
			if (pts != null) {
				for (SeedPoint sp : pts) {
					addPoints(su, sp.amount, sp.category, sp.remark);
				}
			}
		}
	}

	static JsonObject readSeed() {
		try {
			InputStream in = Store.class.getClassLoader().getResourceAsStream("server/seed.json");
			if (in == null) {
				File f = new File("stubs/server/seed.json");
				in = Files.newInputStream((f.exists() ? f : new File("server/seed.json")).toPath());
			}
			Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8);
			JsonObject o = JsonParser.parseReader(rd).getAsJsonObject();
			rd.close();
			return o;
		} catch (IOException e) {
			throw new RuntimeException("cannot read server/seed.json", e);
		}
	}

	// The seed's array `key` as a mutable list of T (empty when absent)
	public <T> List<T> seedList(String key, Class<T[]> type) {
		JsonArray a = seed.getAsJsonArray(key);
		if (a == null) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(Arrays.asList(UnionServer.GSON.fromJson(a, type)));
	}

	public int nextId() {
		return ++lastId;
	}

	public User user(String id) {
		return UnionServer.first(users, u -> u.id.equals(id));
	}

	public User userByTel(String tel) {
		return UnionServer.first(users, u -> u.tel.equals(tel));
	}

	// Adds a ledger row (delta may be negative) and moves the balance with it
	public Point addPoints(User u, int delta, String category, String remark) {
		u.integration += delta;
		Point p = new Point();
		p.id = String.valueOf(nextId());
		p.user_id = u.id;
		p.amount = String.valueOf(Math.abs(delta));
		p.type = delta >= 0 ? "1" : "2";
		p.category = category;
		p.create_year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		p.create_time = UnionServer.epoch();
		p.record = String.valueOf(u.integration);
		p.remark = remark == null ? "" : remark;
		u.ledger.add(0, p);
		return p;
	}

	// A reward: adds its points (delta < 0 takes them back) and says so after `done`; no points, just `done`
	public Map<String, Object> award(User u, int delta, String category, String remark, String done) {
		if (delta == 0) {
			return UnionServer.msg(done);
		}
		addPoints(u, delta, category, remark);
		return UnionServer.msg(done + (delta > 0 ? "，获得积分" + delta : "，扣除积分" + -delta));
	}

	// Net points of a category this year (category null = all)
	public int points(User u, String category) {
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		int sum = 0;
		for (Point p : u.ledger) {
			if (p.create_year.equals(year) && (category == null || category.equals(p.category))) {
				sum += ("1".equals(p.type) ? 1 : -1) * Integer.parseInt(p.amount);
			}
		}
		return sum;
	}
}
