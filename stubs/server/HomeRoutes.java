// Backend replacement: home feed, banners, articles and replies, polls, surveys and the quiz, jobs J5-J12.
package server;

import static server.UnionServer.msg;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Store.User;
import server.UnionServer.Fail;

class HomeRoutes {
	static class Item {
		int id;
	}

	static class News extends Item {
		int point;
		String title, cover, content, create_time;
	}

	static class Reply {
		int id, news_id, points;
		String content, create_time, user_id, name;
	}

	static class Vote extends Item {
		int point;
		String title, content, type, create_time;
		String[] options;
	}

	static class Survey extends Item {
		int point;
		String title, content, create_time;
		Topic[] topics;
	}

	static class Topic {
		int id;
		String type, topic;
		String[] options;
	}

	static class Quiz extends Item {
		int correct, point;
		String content, category;
		String[] options;
	}

	static class Banner {
		String id, scroll_banner, title, type;
	}

	static void register(UnionServer s) {
		final Store st = s.store;
		final List<News> news = st.seedList("news", News[].class);
		final List<Vote> votes = st.seedList("votes", Vote[].class);
		final List<Survey> surveys = st.seedList("surveys", Survey[].class);
		final List<Quiz> quiz = st.seedList("quiz", Quiz[].class);
		final List<Banner> banners = st.seedList("banners", Banner[].class);
		final List<Reply> replies = st.seedList("news_replies", Reply[].class); // newest first
		final Map<String, String> done = st.answers;

		// HomeResponse rows, newest first: 1 survey, 2 vote, 3 news
		s.route("home/lists", r -> {
			r.user();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Survey x : surveys) {
				all.add(obj("id", "" + x.id, "title", x.title, "create_time", x.create_time, "type", "1"));
			}
			for (Vote x : votes) {
				all.add(obj("id", "" + x.id, "title", x.title, "create_time", x.create_time, "type", "2"));
			}
			for (News x : news) {
				all.add(obj("id", "" + x.id, "title", x.title, "create_time", x.create_time, "type", "3"));
			}
			Collections.sort(all, (a, b) -> ((String) b.get("create_time")).compareTo((String) a.get("create_time")));
			return page(r, all);
		});

		s.route("home/banners", r -> {
			r.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Banner b : page(r, banners)) {
				out.add(obj("id", b.id, "scroll_banner", r.url(b.scroll_banner), "title", b.title, "type", b.type));
			}
			return out;
		});

		s.route("news/view", r -> {
			r.user();
			News n = find(news, r.num("id"));
			return obj("id", n.id, "title", n.title, "cover", r.url(n.cover),
					"content", n.content.replace("src=\"seed_", "src=\"" + r.url("seed_")),
					"create_time", n.create_time, "point", "" + n.point);
		});

		s.route("news/replies", r -> {
			User u = r.user();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Reply x : replies) {
				if (x.news_id == r.num("id")) {
					all.add(obj("id", x.id, "content", x.content, "create_time", x.create_time, "user_id", x.user_id,
							"name", x.name, "is_owner", x.user_id.equals(u.id) ? 1 : 0));
				}
			}
			return page(r, all);
		});

		// The first reply (of those kept) earns the article's points
		s.route("news/reply", r -> {
			User u = r.user();
			News n = find(news, r.num("news_id"));
			if (r.str("content").trim().length() == 0) {
				throw new Fail("请输入回复内容");
			}
			boolean earned = false;
			for (Reply x : replies) {
				earned |= x.news_id == n.id && x.user_id.equals(u.id) && x.points > 0;
			}
			Reply x = new Reply();
			x.id = st.nextId();
			x.news_id = n.id;
			x.content = r.str("content");
			x.create_time = UnionServer.now();
			x.user_id = u.id;
			x.name = u.name;
			x.points = earned ? 0 : n.point;
			replies.add(0, x);
			if (x.points > 0) {
				st.addPoints(u, x.points, "22", "文章首次评论：" + n.title);
				return msg("回复成功，获得积分" + x.points);
			}
			return msg("回复成功");
		});

		s.route("news/delReply", r -> {
			User u = r.user();
			for (Reply x : replies) {
				if (x.id == r.num("id") && x.user_id.equals(u.id)) {
					replies.remove(x);
					if (x.points > 0) {
						st.addPoints(u, -x.points, "22", "删除文章评论");
						return msg("删除成功，扣除积分" + x.points);
					}
					return msg("删除成功");
				}
			}
			throw new Fail("评论不存在");
		});

		s.route("vote/view", r -> {
			User u = r.user();
			Vote v = find(votes, r.num("id"));
			return obj("title", v.title, "content", v.content, "options", v.options, "type", v.type,
					"point", v.point, "done", done.containsKey("vote:" + v.id + ":" + u.id) ? 1 : 0);
		});

		s.route("vote/doVote", r -> {
			User u = r.user();
			Vote v = find(votes, r.num("vote_id"));
			String key = "vote:" + v.id + ":" + u.id;
			if (done.containsKey(key)) {
				throw new Fail("您已参加过本投票");
			}
			if (r.str("result").length() == 0) {
				throw new Fail("请选择答案！");
			}
			done.put(key, r.str("result"));
			st.addPoints(u, v.point, "24", "投票：" + v.title);
			return msg("投票成功");
		});

		s.route("survey/view", r -> {
			User u = r.user();
			Survey v = find(surveys, r.num("id"));
			return obj("title", v.title, "content", v.content, "point", v.point,
					"done", done.containsKey("survey:" + v.id + ":" + u.id) ? 1 : 0);
		});

		s.route("survey/getTopicLists", r -> {
			r.user();
			Survey v = find(surveys, r.num("id"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Topic t : v.topics) {
				out.add(obj("id", "" + t.id, "s_id", "" + v.id, "type", t.type, "topic", t.topic,
						"options", t.options == null ? new String[0] : t.options));
			}
			return out;
		});

		// answers come as t[<topic id>]=<answer>
		s.route("survey/doTopic", r -> {
			User u = r.user();
			Survey v = find(surveys, r.num("s_id"));
			String key = "survey:" + v.id + ":" + u.id;
			if (done.containsKey(key)) {
				throw new Fail("您已参加过本调查");
			}
			StringBuilder sb = new StringBuilder();
			for (Topic t : v.topics) {
				sb.append(t.id).append('=').append(r.str("t[" + t.id + "]")).append('\n');
			}
			done.put(key, sb.toString());
			st.addPoints(u, v.point, "23", "问卷调查：" + v.title);
			return msg("提交成功");
		});

		// Answer rows the user has not answered yet; correct is the 1-based right option
		s.route("answer/answerLists", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Quiz q : quiz) {
				if (!done.containsKey("quiz:" + q.id + ":" + u.id)) {
					out.add(obj("id", "" + q.id, "content", q.content, "correct", "" + q.correct, "options", q.options,
							"category", q.category));
				}
			}
			return out;
		});

		// data is the dialog text
		s.route("answer/doAnswer", r -> {
			User u = r.user();
			Quiz q = find(quiz, r.num("answer_id"));
			String key = "quiz:" + q.id + ":" + u.id;
			if (done.containsKey(key)) {
				throw new Fail("您已回答过本题");
			}
			if (r.num("result") == 0) {
				throw new Fail("请选择答案！");
			}
			done.put(key, r.str("result"));
			if (r.num("result") == q.correct) {
				st.addPoints(u, q.point, "27", "答题：" + q.content);
				return "回答正确！获得积分" + q.point;
			}
			return "回答错误，正确答案是：" + q.options[q.correct - 1];
		});
	}

	static <T extends Item> T find(List<T> list, int id) throws Fail {
		for (T x : list) {
			if (x.id == id) {
				return x;
			}
		}
		throw new Fail("内容不存在或已删除");
	}
}
