// Backend replacement: merchants, their offers, paying and redeeming with points, ratings, jobs J13-J21.
package server;

import static server.UnionServer.filter;
import static server.UnionServer.find;
import static server.UnionServer.first;
import static server.UnionServer.map;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Store.PayRecord;
import server.Store.User;
import server.UnionServer.Fail;

class BusinessRoutes {
	static final int RATE_POINTS = 5; // earned by rating a payment (category 25)

	static class Merchant {
		String id, name, address, lat, lng, tel, cover, keyword, discount, content;
	}

	static class Coupon {
		String id, business_id, title, start_time, end_time, cover, content, point;
		int num;
	}

	// A rating, written as type/BusinessComment
	static class Rate {
		String id, business_id, user_id, content, score, create_time, name;
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final List<Merchant> merchants = st.seedList("merchants", Merchant[].class);
		final List<Coupon> coupons = st.seedList("coupons", Coupon[].class);
		final List<Rate> rates = st.seedList("business_rates", Rate[].class); // newest first

		s.route("coupon/getlists", r -> {
			User u = r.user();
			return map(page(r, coupons), c -> coupon(r, st, c, u));
		});

		// offers of one merchant (id = business id)
		s.route("coupon/getlist", r -> {
			User u = r.user();
			return map(page(r, filter(coupons, c -> c.business_id.equals(r.str("id")))), c -> coupon(r, st, c, u));
		});

		s.route("coupon/view", r -> {
			User u = r.user();
			return coupon(r, st, findCoupon(coupons, r.str("id")), u);
		});

		s.route("business/getlists", r -> {
			r.user();
			return map(page(r, merchants), m -> merchant(r, m, rates));
		});

		s.route("business/view", r -> {
			r.user();
			return merchant(r, findMerchant(merchants, r.str("id")), rates);
		});

		s.route("business/rate", r -> {
			r.user();
			return page(r, filter(rates, x -> x.business_id.equals(r.str("business_id"))));
		});

		// With coupon_id (not "0") the offer's points are paid and the offer is taken once per user
		s.route("pay/dopay", r -> {
			User u = r.user();
			Merchant m = findMerchant(merchants, r.str("business_id"));
			Coupon c = null;
			int amount = r.num("amount");
			if (r.num("coupon_id") > 0) {
				c = findCoupon(coupons, r.str("coupon_id"));
				if (!c.business_id.equals(m.id) || "0".equals(c.point)) {
					throw new Fail("该优惠不能兑换");
				}
				if (Long.parseLong(c.end_time) * 1000 <= System.currentTimeMillis()) {
					throw new Fail("活动结束");
				}
				if (redeemed(st, c, u)) {
					throw new Fail("只限领一次，您已领过");
				}
				if (c.num <= 0) {
					throw new Fail("已领完，下次请趁早");
				}
				amount = Integer.parseInt(c.point);
			}
			if (amount <= 0) {
				throw new Fail("您输入的合法的金额");
			}
			if (amount > u.integration) {
				throw new Fail("您输入的积分不能大于账户积分余额");
			}
			st.addPoints(u, -amount, "28", c == null ? "商家消费：" + m.name : "兑换优惠：" + c.title);
			if (c != null) {
				c.num--;
			}
			PayRecord p = new PayRecord();
			p.id = String.valueOf(st.nextId());
			p.order_id = p.id;
			p.business_id = m.id;
			p.name = m.name;
			p.amount = String.valueOf(amount);
			p.create_time = UnionServer.epoch();
			p.user_id = u.id;
			p.coupon_id = c == null ? "0" : c.id;
			p.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + p.id;
			st.payRecords.add(0, p);
			return obj("id", p.id, "business_id", p.business_id, "user_id", u.id, "amount", p.amount, "no", p.no,
					"create_time", UnionServer.now());
		});

		// Rates the user's payment order_id once; the merchant's avg follows
		s.route("business/doRate", r -> {
			User u = r.user();
			PayRecord p = find(st.payRecords, x -> x.order_id.equals(r.str("order_id")) && x.user_id.equals(u.id),
					"订单不存在");
			if (!"0".equals(p.rate_id)) {
				throw new Fail("您已评论过该订单");
			}
			int score = r.num("score");
			if (score < 1 || score > 5) {
				throw new Fail("请评论商家！");
			}
			Rate x = new Rate();
			x.id = String.valueOf(st.nextId());
			x.business_id = p.business_id;
			x.user_id = u.id;
			x.name = u.name;
			x.score = String.valueOf(score);
			x.content = r.str("content");
			x.create_time = UnionServer.now();
			rates.add(0, x);
			p.rate_id = x.id;
			p.score = x.score;
			p.content = x.content;
			p.rate_time = x.create_time;
			st.addPoints(u, RATE_POINTS, "25", "商家评分：" + p.name);
			return UnionServer.msg("评论成功");
		});
	}

	static boolean redeemed(Store st, Coupon c, User u) {
		return first(st.payRecords, p -> c.id.equals(p.coupon_id) && u.id.equals(p.user_id)) != null;
	}

	// BusinessEvent with the user's flag (1 = redeemed) and the count left
	static Map<String, Object> coupon(UnionServer.Req r, Store st, Coupon c, User u) {
		return obj("id", c.id, "business_id", c.business_id, "title", c.title, "start_time", c.start_time,
				"end_time", c.end_time, "cover", r.url(c.cover), "content", c.content, "point", c.point,
				"num", c.num, "flag", redeemed(st, c, u) ? 1 : 0);
	}

	// Business; avg = mean score of its ratings (0 without any)
	static Map<String, Object> merchant(UnionServer.Req r, Merchant m, List<Rate> rates) {
		int n = 0, sum = 0;
		for (Rate x : rates) {
			if (x.business_id.equals(m.id)) {
				n++;
				sum += Integer.parseInt(x.score);
			}
		}
		double avg = n == 0 ? 0 : Math.round(sum * 10.0 / n) / 10.0;
		return obj("id", m.id, "name", m.name, "address", m.address, "lat", m.lat, "lng", m.lng, "tel", m.tel,
				"content", m.content, "keyword", m.keyword, "discount", m.discount, "cover", r.url(m.cover),
				"avg", avg);
	}

	static Coupon findCoupon(List<Coupon> coupons, String id) throws Fail {
		return find(coupons, c -> c.id.equals(id), "优惠不存在或已删除");
	}

	static Merchant findMerchant(List<Merchant> merchants, String id) throws Fail {
		return find(merchants, m -> m.id.equals(id), "商家不存在");
	}
}
