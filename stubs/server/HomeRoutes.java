// Backend replacement: home feed, banners, articles and replies, polls, surveys and the quiz, jobs J5-J12.
package server;

import static server.UnionServer.filter;
import static server.UnionServer.first;
import static server.UnionServer.map;
import static server.UnionServer.msg;
import static server.UnionServer.obj;
import static server.UnionServer.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Store.Comment;
import server.Store.User;
import server.UnionServer.Fail;

class HomeRoutes {
	static class Item {
		int id;
	}

	// An article, poll or survey: a row of home/lists
	static class Post extends Item {
		int point;
		String title, content, create_time;
	}

	static class News extends Post {
		String cover;
	}

	// points = what the reply earned
	static class Reply extends Comment {
		int news_id, points;
	}

	static class Vote extends Post {
		String type;
		String[] options;
	}

	static class Survey extends Post {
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
			all.addAll(map(surveys, x -> homeRow(x, "1")));
			all.addAll(map(votes, x -> homeRow(x, "2")));
			all.addAll(map(news, x -> homeRow(x, "3")));
			Collections.sort(all, (a, b) -> ((String) b.get("create_time")).compareTo((String) a.get("create_time")));
			return page(r, all);
		});

		s.route("home/banners", r -> {
			r.user();
			return map(page(r, banners),
					b -> obj("id", b.id, "scroll_banner", r.url(b.scroll_banner), "title", b.title, "type", b.type));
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
			return map(page(r, filter(replies, x -> x.news_id == r.num("id"))), x -> x.row(u));
		});

		// The first reply (of those kept) earns the article's points
		s.route("news/reply", r -> {
			User u = r.user();
			News n = find(news, r.num("news_id"));
			Reply x = new Reply();
			x.write(st, r, u);
			x.news_id = n.id;
			x.points = first(replies, y -> y.news_id == n.id && y.user_id.equals(u.id) && y.points > 0) != null ? 0
					: n.point;
			replies.add(0, x);
			return st.award(u, x.points, "22", "文章首次评论：" + n.title, "回复成功");
		});

		s.route("news/delReply", r -> {
			User u = r.user();
			Reply x = UnionServer.find(replies, y -> y.id == r.num("id") && y.user_id.equals(u.id), "评论不存在");
			replies.remove(x);
			return st.award(u, -x.points, "22", "删除文章评论", "删除成功");
		});

		s.route("vote/view", r -> {
			User u = r.user();
			Vote v = find(votes, r.num("id"));
			return obj("title", v.title, "content", v.content, "options", v.options, "type", v.type,
					"point", v.point, "done", done.containsKey(key("vote", v, u)) ? 1 : 0);
		});

		s.route("vote/doVote", r -> {
			User u = r.user();
			Vote v = find(votes, r.num("vote_id"));
			String key = unsent(done, key("vote", v, u), "您已参加过本投票");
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
					"done", done.containsKey(key("survey", v, u)) ? 1 : 0);
		});

		s.route("survey/getTopicLists", r -> {
			r.user();
			Survey v = find(surveys, r.num("id"));
			return map(Arrays.asList(v.topics), t -> obj("id", "" + t.id, "s_id", "" + v.id, "type", t.type,
					"topic", t.topic, "options", t.options == null ? new String[0] : t.options));
		});

		// answers come as t[<topic id>]=<answer>
		s.route("survey/doTopic", r -> {
			User u = r.user();
			Survey v = find(surveys, r.num("s_id"));
			String key = unsent(done, key("survey", v, u), "您已参加过本调查");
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
			return map(filter(quiz, q -> !done.containsKey(key("quiz", q, u))), q -> obj("id", "" + q.id,
					"content", q.content, "correct", "" + q.correct, "options", q.options, "category", q.category));
		});

		// data is the dialog text
		s.route("answer/doAnswer", r -> {
			User u = r.user();
			Quiz q = find(quiz, r.num("answer_id"));
			String key = unsent(done, key("quiz", q, u), "您已回答过本题");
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
		return UnionServer.find(list, x -> x.id == id, "内容不存在或已删除");
	}

	static Map<String, Object> homeRow(Post x, String type) {
		return obj("id", "" + x.id, "title", x.title, "create_time", x.create_time, "type", type);
	}

	// The answers key of what u sent for x, e.g. "vote:1:<user id>"
	static String key(String kind, Item x, User u) {
		return kind + ":" + x.id + ":" + u.id;
	}

	// The key, if nothing was sent under it yet; else Fail(message)
	static String unsent(Map<String, String> done, String key, String message) throws Fail {
		if (done.containsKey(key)) {
			throw new Fail(message);
		}
		return key;
	}
}
