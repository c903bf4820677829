/*
 * Builds the query or form parameters for each server endpoint, sends them through Client together
 * with the inherited handler, and unpacks the JSON replies in parse. Every request method writes
 * its arguments into the single shared params field and passes that same object on. Keys put by
 * one call therefore remain for later calls on the same instance, alongside the token the
 * three-argument constructor adds. parse returns the data field as text when success is 1;
 * otherwise it may pass a positive code to the callback, broadcast a finish action on code 400,
 * and throw. The three upload methods attach an image and use Client.post; all others use
 * Client.get.
 */
package com.selmerix.union.api;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.selmerix.union.MainApplication;
import com.loopj.android.http.RequestParams;
import com.mslibs.api.BaseApi;
import com.mslibs.api.CallBack;
import com.mslibs.api.ResponseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api extends BaseApi {
	/**
	 * Used as the log tag by the three upload methods when they log the image path.
	 */
	protected String TAG = "Api";
	/**
	 * One RequestParams holds the parameters for every call on this instance and is not cleared
	 * here. A call sends its own keys plus any left by earlier calls and the token, so a fresh Api
	 * per request keeps requests apart.
	 */
	private RequestParams params = new RequestParams();
	/**
	 * Set only by the three-argument constructor, so it stays null for the other two; parse checks
	 * it before broadcasting.
	 */
	private MainApplication mApp;

	/**
	 * Leaves the inherited callback unset and adds no token, so parse skips both setCode and the
	 * broadcast.
	 */
	public Api() {
	}

	public Api(CallBack callback) {
		super(callback);
	}

	/**
	 * Reads the token once, at construction, so a token obtained later is not picked up by this
	 * instance. mainApp must be non-null, because getToken is called on it here.
	 */
	public Api(CallBack callback, MainApplication mainApp) {
		super(callback);
		mApp = mainApp;
		String token = mApp.getToken();
		// A null or empty token adds no token key, and requests then carry only the method's own
		// parameters.
		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		}
	}

	@Override
	public String parse(String response) throws ResponseException,
			JSONException {
		// Malformed response text makes this constructor throw JSONException, which propagates out
		// of parse unchanged.
		JSONObject entry = new JSONObject(response);
		// Defaults apply when a key is absent: without success the reply counts as failure,
		// without message the exception text is empty, and without data a successful reply yields
		// null.
		int success = 0;
		String message = "";
		String data = null;
		int code = 0;
		// Walks the keys present and ignores any other than the four below. The code is forwarded
		// inside the loop, so the callback receives it even when the reply turns out successful.
		Iterator<String> it = entry.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (key.equals("success")) {
				success = entry.getInt(key);
			} else if (key.equals("message")) {
				message = entry.getString(key);
			} else if (key.equals("data")) {
				// Android's org.json getString renders a nested object or array as its JSON text,
				// so callers receive data as a string to parse themselves.
				data = entry.getString(key);
			} else if (key.equals("code")) {
				code = entry.getInt(key);
				// Only positive codes reach the callback; zero, negative or missing codes leave it
				// untouched.
				if (code > 0 && mCallBack != null) {
					mCallBack.setCode(code);
				}
			}
		}
		// For example, {"success":1,"data":"abc"} returns "abc", while
		// {"success":0,"message":"m","code":400} falls through to the broadcast and the throw.
		if (success == 1) {
			return data;
		}
		// code 400: tell the app to close its screens
		if (code == 400 && mApp != null) {
			Intent intent = new Intent().setAction("action.juyuan.union.finish");
			// Sent through the application context before the exception is thrown, so receivers
			// act even if the caller swallows the exception.
			mApp.getApplicationContext().sendBroadcast(intent);
		}
		// Every reply whose success is not 1 ends here, carrying the server message or an empty
		// string.
		throw new ResponseException(message);
	}

	// 登录
	public void signin(String tel, String code) {
		// Sent along with the token when one was stored, plus any keys earlier calls left in
		// params.
		params.put("tel", tel);
		params.put("code", code);
		Client.get("auth/signin", params, handler);
	}

	// 注册
	public void signup(String tel, String code, String name, String u_tel,
			String town, String company, int town_id, int company_id) {
		params.put("tel", tel);
		params.put("code", code);
		params.put("name", name);
		params.put("town", town);
		params.put("u_tel", u_tel);
		params.put("company", company);
		// The integer ids travel as decimal text, so -1 is sent as "-1".
		params.put("town_id", String.valueOf(town_id));
		params.put("company_id", String.valueOf(company_id));
		Client.get("auth/signup", params, handler);
	}

	// 找回
	public void retrieve(String phone, String flag) {
		params.put("tel", phone);
		params.put("flag", flag);
		Client.get("auth/retrieve", params, handler);
	}

	// 查询用户信息
	public void getUserInfo() {
		Client.get("user/index", params, handler);
	}

	// 是否推荐人
	public void is_recommend() {
		Client.get("auth/is_recommend", params, handler);
	}

	// 单位信息列表
	public void getUnitlist(int p) {
		// Uses the key p instead of the page and count keys the other list calls use. p + ""
		// yields the same text as String.valueOf(p).
		params.put("p", p + "");
		Client.get("unit/getlists", params, handler);
	}

	/**
	 * Adds nothing of its own, so it sends exactly what params already holds, which is at least
	 * the token if one was set.
	 */
	public void ping() {
		Client.get("welcome", params, handler);
	}

	// 首页列表
	public void getLists(int page, int count) {
		// In loopj's RequestParams, putting an existing key replaces its value. Repeated paging
		// calls on one instance therefore send the latest page and count rather than duplicates.
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("home/lists", params, handler);
	}

	// 广告条信息
	public void getBannars(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("home/banners", params, handler);
	}

	// 投票列表
	public void getVotes(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("vote/getLists", params, handler);
	}

	// 投票详情查看
	public void getVoteview(int id) {
		params.put("id", String.valueOf(id));
		Client.get("vote/view", params, handler);
	}

	// 删除自己的相片评论
	public void delphotoreply(int id) {
		params.put("id", String.valueOf(id));
		Client.get("photo/delReply", params, handler);
	}

	// 删除自己的相片
	public void delphoto(int id) {
		params.put("id", String.valueOf(id));
		Client.get("photo/del", params, handler);
	}

	// 相片浏览数
	public void photoLook(int id) {
		params.put("id", String.valueOf(id));
		Client.get("photo/photoLook", params, handler);
	}

	// 相片评论列表
	public void photoReplyLists(int photo_id, int page, int count) {
		params.put("photo_id", String.valueOf(photo_id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("photo/photoReplyLists", params, handler);
	}

	// 相片留言
	public void doReply(int photo_id, String content) {
		params.put("photo_id", String.valueOf(photo_id));
		params.put("content", content);
		Client.get("photo/doReply", params, handler);
	}

	// 相片点赞
	public void doPraise(int photo_id) {
		params.put("photo_id", String.valueOf(photo_id));
		Client.get("photo/doPraise", params, handler);
	}

	// 投票提交
	public void doVote(int vote_id, String result) {
		params.put("vote_id", String.valueOf(vote_id));
		params.put("result", result);
		Client.get("vote/doVote", params, handler);
	}

	// 文章详情
	public void getNewsview(int id) {
		params.put("id", String.valueOf(id));
		Client.get("news/view", params, handler);
	}

	// 文章回复列表
	public void getNewsReplies(int id, int page, int count) {
		params.put("id", String.valueOf(id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("news/replies", params, handler);
	}

	// 文章回复
	public void newsReply(int news_id, String content) {
		params.put("news_id", String.valueOf(news_id));
		params.put("content", content);
		Client.get("news/reply", params, handler);
	}

	// 删除文章回复
	public void delNewsReply(int id) {
		params.put("id", String.valueOf(id));
		Client.get("news/delReply", params, handler);
	}

	// 问卷调查题目列表
	public void getSurveiesLists(int id) {
		params.put("id", String.valueOf(id));
		Client.get("survey/getTopicLists", params, handler);
	}

	// 问卷调查详情
	public void getSurveyView(int id) {
		params.put("id", String.valueOf(id));
		Client.get("survey/view", params, handler);
	}

	// 问卷调查问题提交
	public void doTopic(int s_id, Map<String, String> results) {
		// Each map entry becomes a parameter named t[key], so {"3":"A","5":"B"} sends t[3]=A and
		// t[5]=B next to s_id.
		params.put("s_id", String.valueOf(s_id));

		// Entries go in the map's own iteration order. An empty map sends only s_id, and a null
		// map throws before any request is made.
		Iterator<String> iter = results.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = results.get(key);
			params.put("t[" + key + "]", value);
		}
		Client.get("survey/doTopic", params, handler);
	}

	// 问题列表
	public void getAnswerLists() {
		Client.get("answer/answerLists", params, handler);
	}

	// 问题提交
	public void doAnswer(int answer_id, int result) {
		params.put("answer_id", String.valueOf(answer_id));
		params.put("result", String.valueOf(result));
		Client.get("answer/doAnswer", params, handler);
	}

	// 优惠活动列表
	public void getEventLists(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("coupon/getlists", params, handler);
	}

	// 优惠信息
	public void getCouponView(String id) {
		// The string id is put as given, with no conversion.
		params.put("id", id);
		Client.get("coupon/view", params, handler);
	}

	// 商铺评论信息
	public void getBusinessComments(int page, int count, int business_id) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		params.put("business_id", String.valueOf(business_id));
		Client.get("business/rate", params, handler);
	}

	// 建议列表
	public void get_lists(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("suggest/get_lists", params, handler);
	}

	// 商铺关注
	public void attention(int business_id) {
		params.put("business_id", String.valueOf(business_id));
		Client.get("business/attention", params, handler);
	}

	// 商家列表
	public void getBusinessLists(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("business/getlists", params, handler);
	}

	// 商家数据详情
	public void getBusinessView(int id) {
		params.put("id", String.valueOf(id));
		Client.get("business/view", params, handler);
	}

	// 优惠列表
	public void getPreferences(int page, int count, int id) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		params.put("id", String.valueOf(id));
		Client.get("coupon/getlist", params, handler);
	}

	// 商铺星级评分
	public void updatescore(int business_id, int score) {
		params.put("business_id", String.valueOf(business_id));
		params.put("score", String.valueOf(score));
		Client.get("business/updatescore", params, handler);
	}

	// 优惠支付提交
	public void dopay(int business_id, int amount, String coupon_id) {
		// amount is sent as integer text, so 1999 goes as "1999"; coupon_id is passed through as a
		// string.
		params.put("business_id", String.valueOf(business_id));
		params.put("amount", String.valueOf(amount));
		params.put("coupon_id", coupon_id);
		Client.get("pay/dopay", params, handler);
	}

	// 商铺评分
	public void doRate(int business_id, int score, String content,
			String order_id) {
		params.put("business_id", String.valueOf(business_id));
		params.put("score", String.valueOf(score));
		// order_id and content are put as given; only business_id and score are converted from
		// int.
		params.put("order_id", order_id);
		params.put("content", content);
		Client.get("business/doRate", params, handler);
	}

	// 活动类型获取
	public void getCategories() {
		Client.get("activity/cate", params, handler);
	}

	// 才艺挑战列表
	public void getSkills(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("skill/getLists", params, handler);
	}

	// 才艺详情
	public void getSkillsInfo(int id) {
		params.put("id", String.valueOf(id));
		Client.get("skill/skillView", params, handler);
	}

	// 才艺挑战人员列表
	public void getPersonLists(int id, int page, int count) {
		params.put("id", String.valueOf(id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("challenge/getLists", params, handler);
	}

	// 才艺挑战分类获取
	public void getSkillsType() {
		Client.get("skill/getCategoryLists", params, handler);
	}

	// 才艺挑战提交
	public void doSkillChallenge(int id, int type, String name, int sex,
			int age, String company, String town, String mobile,
			String native_place, String message) {
		// Ten fields go to the server; sex and age are sent as integer text, and the strings are
		// put unchanged.
		params.put("id", String.valueOf(id));
		params.put("type", String.valueOf(type));
		params.put("name", name);
		params.put("sex", String.valueOf(sex));
		params.put("age", String.valueOf(age));
		params.put("company", company);
		params.put("town", town);
		params.put("mobile", mobile);
		params.put("message", message);
		params.put("native_place", native_place);
		Client.get("challenge/doSkillChallenge", params, handler);
	}

	// 才艺挑战申请
	public void applySkills(int type, int category_id, String name, int sex,
			int age, String native_place, String company, String town,
			String mobile, String message, String education, String intro) {
		// Carries category_id, education and intro in addition to the fields sent by
		// doSkillChallenge, and sends no id.
		params.put("type", String.valueOf(type));
		params.put("category_id", String.valueOf(category_id));
		params.put("name", name);
		params.put("sex", String.valueOf(sex));
		params.put("age", String.valueOf(age));
		params.put("native_place", native_place);
		params.put("company", company);
		params.put("town", town);
		params.put("mobile", mobile);
		params.put("message", message);
		params.put("education", education);
		params.put("intro", intro);
		Client.get("skill/doSkillApply", params, handler);
	}

	// 根据分类获取活动列表
	public void getEventByCategory(int id, int page, int count) {
		params.put("id", String.valueOf(id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("activity/getlists", params, handler);
	}

	// 活动详情
	public void getEventView(int id) {
		params.put("id", String.valueOf(id));
		Client.get("activity/view", params, handler);
	}

	// 我的活动列表
	public void myApplyActivity(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("user/myApplyActivity", params, handler);
	}

	// 我的支付列表
	public void my_pay_lists(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("user/my_pay_lists", params, handler);
	}

	// 用户才艺挑战列表
	public void mySkill(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("user/mySkill", params, handler);
	}

	// 所有相片列表
	public void getPictures(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("photo/getlists", params, handler);
	}

	// 活动报名提交
	public void doApply(int activity_id, int type, String name, int sex,
			int age, String native_place, String company, String town,
			String mobile, String message) {
		// Shares its field set with applySkills except that activity_id replaces category_id, and
		// it sends no education or intro.
		params.put("activity_id", String.valueOf(activity_id));
		params.put("type", String.valueOf(type));
		params.put("name", name);
		params.put("sex", String.valueOf(sex));
		params.put("age", String.valueOf(age));
		params.put("native_place", native_place);
		params.put("company", company);
		params.put("town", town);
		params.put("mobile", mobile);
		params.put("message", message);
		Client.get("activity/doapply", params, handler);
	}

	// 活动中的相片数据获取
	public void getPicturesByEvent(int id, int page, int count) {
		// Sends the id together with page and count to photo/getLists.
		params.put("id", String.valueOf(id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("photo/getLists", params, handler);
	}

	// 用户相片列表
	public void getPicturesByUser(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("photo/getListsByUser", params, handler);
	}

	// 活动报名人员列表
	public void getPersons(int id, int page, int count) {
		params.put("id", String.valueOf(id));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("activity/activityApplyLists", params, handler);
	}

	// 修改用户头像
	public void updateAvatar(String path) {
		// 上传头像
		if (!TextUtils.isEmpty(path)) {
			Log.e(TAG, "upload image " + path);
			File myFile = new File(path);
			try {
				// The file is labelled image/jpeg whatever its real format. If it cannot be found,
				// the exception is only printed and the request is sent without the image.
				params.put("userfile", myFile, "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		// Uses post rather than get, since a file part can only travel in a request body.
		Client.post("user/updateAvatar", params, handler);
	}

	// 修改用户信息
	public void updateUserinfo(String name, String nick, String town,
			String company, String native_place, String gender,
			String birthday, int town_id, int company_id) {
		params.put("name", name);
		params.put("nick", nick);
		params.put("town", town);
		params.put("company", company);
		params.put("native_place", native_place);
		params.put("gender", gender);
		params.put("birthday", birthday);
		// town_id + "" gives the same text as String.valueOf(town_id), so 12 becomes "12".
		params.put("town_id", town_id + "");
		params.put("company_id", company_id + "");
		Client.get("user/updateInfo", params, handler);
	}

	// 申请员工
	public void applyEmpl(int id, String birthday, int sex, String name,
			String town, String company, String native_place, int town_id,
			int company_id) {
		// Reuses the name, town, company and id keys that updateUserinfo also writes, so on a
		// shared instance the later call's values win.
		params.put("id", String.valueOf(id));
		params.put("birthday", birthday);
		params.put("sex", String.valueOf(sex));
		params.put("name", name);
		params.put("town", town);
		params.put("company", company);
		params.put("town_id", town_id + "");
		params.put("company_id", company_id + "");
		params.put("native_place", native_place);
		Client.get("user/userVerify", params, handler);
	}

	// 获取用户权限判断
	public void is_level() {
		// Like the other argument-free calls, it sends only what params already holds.
		Client.get("user/is_level", params, handler);
	}

	// 用户积分获取
	public void getUserPoint() {
		Client.get("user/getRecord", params, handler);
	}

	// 用户年度积分查看
	public void getUserYearPoint() {
		Client.get("user/getYearRecord", params, handler);
	}

	// 问题积分详情
	public void getAnwserPoint() {
		Client.get("user/getRecordAnswer", params, handler);
	}

	// 积分详情记录
	public void getPointLists() {
		Client.get("user/getRecordLists", params, handler);
	}

	// 积分记录列表
	public void getRecordLists(int page, int count) {
		// Uses the record/recordLists path with paging, unlike the argument-free getPointLists,
		// which calls user/getRecordLists.
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("record/recordLists", params, handler);
	}

	// 通知列表
	public void getNotices(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("notice/getLists", params, handler);
	}

	// 通知详情
	public void getNoticeView(String id) {
		// String.valueOf on a String argument resolves to the Object overload, so a null id is
		// sent as the text "null".
		params.put("id", String.valueOf(id));
		Client.get("notice/view", params, handler);
	}

	// 意见建议提交
	public void doSuggest(String name, String mobile, String email,
			String content, String path) {
		// The text fields are put before the optional image, and all of them go in the same
		// multipart post.
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("email", email);
		params.put("content", content);
		// 上传图片
		if (!TextUtils.isEmpty(path)) {
			Log.e(TAG, "upload image " + path);
			File myFile = new File(path);
			try {
				params.put("userfile", myFile, "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		Client.post("suggest/doSuggest", params, handler);
	}

	// 获取用户申请员工信息列表
	public void getApplyEmpls(int page, int count) {
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		Client.get("verify/getLists", params, handler);
	}

	// 员工审核确认
	public void doPassVerify(String id) {
		// Sends the id under the key id, while viewVerifyInfo below sends its id under verify_id.
		params.put("id", id);
		Client.get("verify/doPassVerify", params, handler);
	}

	// 员工审核信息查看
	public void viewVerifyInfo(String id) {
		params.put("verify_id", id);
		Client.get("verify/viewVerifyInfo", params, handler);
	}

	// 相片分享
	public void doPhotoShare(String activity_id, String content, String path) {
		// activity_id is taken as a string and put unchanged; the image handling matches
		// doSuggest.
		params.put("activity_id", activity_id);
		params.put("content", content);
		// 上传图片
		if (!TextUtils.isEmpty(path)) {
			Log.e(TAG, "upload image " + path);
			File myFile = new File(path);
			try {
				params.put("userfile", myFile, "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		// Posted even when the image was skipped or missing, in which case only activity_id and
		// content are sent.
		Client.post("photo/doPhotoShare", params, handler);
	}

	/**
	 * Overrides the base class's request hooks with empty bodies, so this class does nothing extra
	 * on start, success, failure or retry.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onFailure(String message, int type) {
	}

	@Override
	public void start() {
	}

	@Override
	public void retry() {
	}
}
