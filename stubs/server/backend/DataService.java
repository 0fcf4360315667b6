// Stands in for the app's dataService endpoints (http://<host>/clientapi/dataService and
// /myclientapi/dataService): form fields "method" and "parameter" (JSON, with the public parameters
// uid and loginToken); each reply is [ {returnCode, returnDesc, ...} ] computed from Backend's state.
package backend;

import backend.Backend.Reply;
import backend.Backend.Room;
import backend.Backend.Topic;
import backend.Backend.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DataService implements HttpHandler {

	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern AT = Pattern.compile("@([\\u4e00-\\u9fa5A-Za-z0-9_]+)");
	private static final Pattern TAG = Pattern.compile("#([^#]+)#");

	/** The request's parameter object. */
	private JsonObject p;
	/** The sender when uid and loginToken match, else null. */
	private User me;
	/** XMPP alerts to send once the request is done: {uid, "@" | "com" | "prais"}. */
	private final List<String[]> alerts = new ArrayList<String[]>();

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
		Object reply;
		DataService call = new DataService();
		synchronized (Backend.class) {
			try {
				String parameter = form.get("parameter");
				call.p = parameter == null || parameter.length() == 0 ? new JsonObject()
						: JsonParser.parseString(parameter).getAsJsonObject();
				User u = Backend.user(call.str("uid"));
				if (u != null && u.token.length() > 0 && u.token.equals(call.str("loginToken")))
					call.me = u;
				reply = call.dispatch(String.valueOf(form.get("method")));
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("500", String.valueOf(e));
			}
		}
		for (String[] a : call.alerts)
			XmppServer.alert(a[0], a[1]);
		send(ex, 200, "application/json;charset=UTF-8", ("[" + gson.toJson(reply) + "]").getBytes("UTF-8"));
	}

	private Object dispatch(String method) {
		switch (method) {
		case "pushSMSCode": return pushSMSCode();
		case "userRegister": return userRegister();
		case "userLogin": return userLogin();
		case "userFindPassword": return userFindPassword();
		case "userResetPassword": return userResetPassword();
		case "getUserInfo": return getUserInfo();
		case "editUserInfo": return editUserInfo();
		case "editUserBgPic": return editUserBgPic();
		case "getUploadUrl": return ok("picUploadUrl", Backend.seed.get("uploadUrl").getAsString());
		case "getLoadingPic": return getLoadingPic();
		case "getLiveTree": return ok("liveTree", Files.tree());
		case "getVersion": return getVersion();
		case "getTopicSetting": return ok("setList", Backend.seed.get("topicSetting"));
		case "appRunCount": return record(Backend.appRuns, "成功");
		case "getsignInfo": return getsignInfo();
		case "sign": return sign();
		case "refreshUserScore": return me == null ? needLogin() : ok("score", me.score);
		case "getUserWallet": return me == null ? needLogin() : ok("wallet", me.wallet);
		case "userGetScoreByScoreCode": return userGetScoreByScoreCode();
		case "addFeedback": return record(Backend.feedbacks, "提交成功");
		case "addBaoLiao": return record(Backend.baoliaos, "报料成功");
		case "getPageview": return ok("pageview", Backend.count("page:" + str("pageName"), 1));
		case "addStatistics": return addStatistics();
		case "getCircleCategory": return getCircleCategory();
		case "getCircleList": return getCircleList();
		case "getCircleById": return getCircleById();
		case "getRecommendCircleList": return getRecommendCircleList();
		case "getTopicList": return getTopicList();
		case "getTopicById": return getTopicById();
		case "getTopicTags": return getTopicTags();
		case "submitTopic": return submitTopic();
		case "replyTopic": return replyTopic();
		case "topicLike": return topicLike();
		case "getActivityTopicList": return getActivityTopicList();
		case "getMemberList": return getMemberList();
		case "getMemberListByUids": return getMemberListByUids();
		case "memberFollow": return memberFollow();
		case "userComment": return userComment();
		case "getContentList": return getContentList();
		case "doActivity": return doActivity();
		case "doShakeActivity": return doShakeActivity();
		case "doShakePrize": return doShakePrize();
		case "addCart": return addCart();
		case "getInteractListByUid": return getInteractListByUid();
		case "getChatRoomList": return getChatRoomList();
		case "getUserAuth": return me == null ? needLogin() : ok("fansGroup", auth());
		case "createChatRoom": return createChatRoom();
		case "disbandChatRoom": return disbandChatRoom();
		case "getIMGroupInviteMemberList": return getIMGroupInviteMemberList();
		default: return fail("404", "未知的方法: " + method);
		}
	}

	// ---- account ----

	private Object pushSMSCode() {
		String mobile = str("mobile"), type = str("type");
		if (!mobile.matches("\\d{11}"))
			return fail("201", "手机号码不正确");
		User u = byMobile(mobile);
		if ("1".equals(type) && u != null)
			return fail("202", "该手机号已注册");
		if ("2".equals(type) && u == null)
			return fail("203", "该手机号未注册");
		Backend.smsCodes.put(mobile, Backend.digits(6));
		return ok("returnDesc", "验证码已发送");
	}

	private Object userRegister() {
		String mobile = str("mobile"), name = str("username"), password = str("password");
		if (byMobile(mobile) != null)
			return fail("202", "该手机号已注册");
		if (!checkSms(mobile))
			return fail("204", "验证码错误");
		if (name.length() == 0)
			return fail("205", "请输入昵称");
		if (byName(name) != null)
			return fail("206", "该昵称已被使用");
		if (password.length() < 6)
			return fail("207", "密码最少为6位");
		Backend.smsCodes.remove(mobile);
		User u = Backend.addUser(mobile, password, name);
		u.token = Backend.newToken();
		return ok("returnDesc", "注册成功", "uid", "" + u.uid, "loginToken", u.token, "userInfo", userInfo(u));
	}

	private Object userLogin() {
		String account = str("account");
		User u = byMobile(account);
		if (u == null)
			u = byName(account);
		if (u == null || !u.password.equals(str("password")))
			return fail("201", "账号或密码错误");
		u.token = Backend.newToken();
		return ok("returnDesc", "登录成功", "uid", "" + u.uid, "loginToken", u.token, "userInfo", userInfo(u));
	}

	private Object userFindPassword() {
		String mobile = str("mobile"), password = str("pwd");
		User u = byMobile(mobile);
		if (u == null)
			return fail("203", "该手机号未注册");
		if (!checkSms(mobile))
			return fail("204", "验证码错误");
		if (password.length() < 6)
			return fail("207", "密码最少为6位");
		Backend.smsCodes.remove(mobile);
		u.password = password;
		return ok("returnDesc", "修改成功");
	}

	private Object userResetPassword() {
		if (me == null)
			return needLogin();
		if (!me.password.equals(str("password")))
			return fail("208", "原密码错误");
		if (str("newPassword").length() < 6)
			return fail("207", "密码最少为6位");
		me.password = str("newPassword");
		return ok("returnDesc", "修改成功");
	}

	private Object getUserInfo() {
		int id = num("userId", 0);
		User u = id > 0 ? Backend.users.get(id) : me;
		if (u == null)
			return fail("201", "用户不存在");
		Set<Integer> fans = fans(u);
		int topicNum = 0;
		for (Topic t : Backend.topics)
			if (t.uid == u.uid)
				topicNum++;
		JsonObject level = level(u);
		return ok("userInfo", map("uid", u.uid, "username", u.username, "avatar", u.avatar, "bgPic", u.bgPic,
				"levelPic", level.get("pic").getAsString(), "level", level.get("name").getAsString(), "gender", u.gender,
				"birthday", u.birthday, "location", u.location, "bountyAmount", "0", "followed", followed(u)),
				"otherInfo", map("fansNum", fans.size(), "followNum", u.follows.size(), "topicNum", topicNum,
				"favoriteNum", 0, "bountyMoney", "0.00", "score", u.score, "prizeNum", u.prizeNum,
				"cartGoodsNum", u.cart.size(), "orderNum", 0, "wallet", u.wallet, "fBountyMoney", "0.00"));
	}

	private Object editUserInfo() {
		if (me == null)
			return needLogin();
		if (p.has("username")) {
			User other = byName(str("username"));
			if (other != null && other != me)
				return fail("206", "该昵称已被使用");
			me.username = str("username");
		}
		if (p.has("avatar"))
			me.avatar = str("avatar");
		if (p.has("location"))
			me.location = str("location");
		if (p.has("gender"))
			me.gender = num("gender", me.gender);
		if (p.has("birthday"))
			me.birthday = str("birthday");
		return ok("returnDesc", "修改成功", "userInfo", userInfo(me));
	}

	private Object editUserBgPic() {
		if (me == null)
			return needLogin();
		me.bgPic = str("bgPic");
		return ok("returnDesc", "修改成功", "bgPic", me.bgPic);
	}

	// ---- start, versions, coins ----

	private Object getLoadingPic() {
		JsonObject l = Backend.seed.getAsJsonObject("loadingPic");
		return ok("loadingPic", map("640*960", l.get("img").getAsString(), "updateTime", l.get("updateTime").getAsLong()),
				"loginRequired", l.get("loginRequired").getAsInt());
	}

	/** HTMLVersion carries the MD5 of what its downloadUrl serves, and is left out when that serves nothing. */
	private Object getVersion() {
		Map<String, Object> reply = ok("version", Backend.seed.get("version"));
		JsonObject html = Backend.seed.getAsJsonObject("htmlVersion").deepCopy();
		byte[] served;
		try {
			served = Files.served(java.net.URI.create(html.get("downloadUrl").getAsString()).getPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (served != null) {
			html.addProperty("md5", Files.md5(served));
			reply.put("HTMLVersion", html);
		}
		return reply;
	}

	/** Coins for a sign-in after `before` days in a row. */
	private static int signScore(int before) {
		JsonArray s = Backend.seed.getAsJsonArray("signScores");
		return s.get(Math.min(before, s.size() - 1)).getAsInt();
	}

	/** Days in a row signed before today. */
	private int signedBefore() {
		long now = System.currentTimeMillis();
		if (me.signDate.equals(Backend.day(now)))
			return me.signDays - 1;
		return me.signDate.equals(Backend.day(now - 86400000L)) ? me.signDays : 0;
	}

	private Object getsignInfo() {
		if (me == null)
			return needLogin();
		int before = signedBefore();
		JsonArray s = Backend.seed.getAsJsonArray("signScores");
		return ok("signinToday", me.signDate.equals(Backend.day(System.currentTimeMillis())) ? 1 : 0,
				"signinDate", before, "rightScore", signScore(before), "maxScore", s.get(s.size() - 1).getAsInt());
	}

	private Object sign() {
		if (me == null)
			return needLogin();
		if (me.signDate.equals(Backend.day(System.currentTimeMillis())))
			return fail("201", "今天已经签到过了");
		int before = signedBefore(), coins = signScore(before);
		me.score += coins;
		me.signDays = before + 1;
		me.signDate = Backend.day(System.currentTimeMillis());
		return ok("returnDesc", "签到成功", "score", coins, "signinDate", me.signDays);
	}

	private Object userGetScoreByScoreCode() {
		if (me == null)
			return needLogin();
		JsonObject c = Backend.scoreCodes.get(str("scoreCode"));
		if (c == null || c.get("used").getAsBoolean())
			return fail("201", "无效的领取码");
		c.addProperty("used", true);
		me.score += c.get("score").getAsInt();
		Backend.coinsGot.add(me.uid + ":" + c.get("contentId").getAsInt());
		return ok("returnDesc", "领取成功", "score", c.get("score").getAsInt());
	}

	private Object addStatistics() {
		keep(Backend.statistics);
		if (num("type", 0) != 2)
			return ok();
		JsonObject c = Backend.content(num("id", 0));
		if (c != null)
			Backend.interact(me, c.get("id").getAsInt());
		int coins = Backend.seed.get("shareScore").getAsInt();
		if (me == null || Backend.count("share:" + me.uid + ":" + str("id"), 1) > 1)
			return ok("sharePrize", map("prized", 0, "score", 0));
		me.score += coins;
		if (c != null)
			Backend.coinsGot.add(me.uid + ":" + c.get("id").getAsInt());
		return ok("sharePrize", map("prized", 1, "score", coins));
	}

	// ---- circles ----

	private Object getCircleCategory() {
		List<Object> l = new ArrayList<Object>();
		for (JsonElement e : Backend.seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			l.add(map("id", c.get("id").getAsInt(), "name", c.get("name").getAsString(), "logPic", c.get("logPic").getAsString()));
		}
		return ok("circleCategory", l);
	}

	private Object getCircleList() {
		String keyword = str("keyword"), sort = str("sort");
		int category = num("categoryId", 0);
		boolean recommend = "recommend".equals(str("type"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.seed.getAsJsonArray("circles")) {
			JsonObject c = e.getAsJsonObject();
			if (recommend && c.get("recommend").getAsInt() != 1)
				continue;
			if (category != 0 && c.get("categoryId").getAsInt() != category)
				continue;
			if (keyword.length() > 0 && !c.get("name").getAsString().contains(keyword))
				continue;
			l.add(c);
		}
		final Map<Integer, Integer> today = new HashMap<Integer, Integer>();
		for (JsonObject c : l)
			today.put(c.get("id").getAsInt(), todayTopics(c.get("id").getAsInt()));
		if ("todayTopicNum".equals(sort) || "createtime".equals(sort)) {
			final boolean byToday = "todayTopicNum".equals(sort);
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int ia = a.get("id").getAsInt(), ib = b.get("id").getAsInt();
					return byToday ? today.get(ib) - today.get(ia) : ib - ia;
				}
			});
		}
		List<Object> out = new ArrayList<Object>();
		for (JsonObject c : l)
			out.add(circleInfo(c));
		return page("circleList", out);
	}

	private Object getCircleById() {
		JsonObject c = Backend.circle(num("id", 0));
		if (c == null)
			return fail("201", "圈子不存在");
		int id = c.get("id").getAsInt();
		List<Object> users = new ArrayList<Object>();
		for (User u : experts(id))
			if (users.size() < 6)
				users.add(member(u));
		List<Object> top = new ArrayList<Object>();
		for (Topic t : Backend.topics)
			if (t.circleId == id && t.top && top.size() < 3)
				top.add(topicInfo(t));
		Object room = map();
		for (Room r : Backend.rooms.values())
			if (r.circleId == id) {
				room = roomInfo(r);
				break;
			}
		return ok("circle", circleDetails(c), "recommendUser", users, "recommendChatRoom", room, "topTopicList", top);
	}

	private Object getRecommendCircleList() {
		List<Object> slides = new ArrayList<Object>();
		for (JsonElement e : Backend.seed.getAsJsonArray("circles")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("recommend").getAsInt() == 1 && c.get("showPic").getAsString().length() > 0)
				slides.add(circleInfo(c));
		}
		List<Object> sections = new ArrayList<Object>();
		for (JsonElement e : Backend.seed.getAsJsonArray("recommendSections")) {
			JsonObject s = e.getAsJsonObject();
			List<Object> l = new ArrayList<Object>();
			for (JsonElement id : s.getAsJsonArray("circleIds"))
				l.add(circleInfo(Backend.circle(id.getAsInt())));
			sections.add(map("name", s.get("name").getAsString(), "circleList", l));
		}
		return ok("slideList", slides, "recommendList", sections);
	}

	// ---- topics ----

	private Object getTopicList() {
		String type = str("type"), tags = str("tags"), title = str("title");
		int circleId = num("circleId", 0), creater = num("createrUid", -1);
		if ("gz".equals(type) && me == null)
			return needLogin("invitationInfoList");
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : Backend.topics) {
			String text = text(t.content);
			if (circleId != 0 && t.circleId != circleId)
				continue;
			if (p.has("createrUid") && t.uid != creater)
				continue;
			if (tags.length() > 0 && !text.contains("#" + tags + "#"))
				continue;
			if (title.length() > 0 && !t.title.contains(title) && !text.contains(title))
				continue;
			if ("gz".equals(type) && !me.follows.contains(t.uid))
				continue;
			l.add(t);
		}
		final boolean hot = "rm".equals(type) || "top".equals(str("sort"));
		Collections.sort(l, new Comparator<Topic>() {
			public int compare(Topic a, Topic b) {
				int heat = (b.likes.size() + b.replies.size()) - (a.likes.size() + a.replies.size());
				if (hot && heat != 0)
					return heat;
				// newest first; topics of the same millisecond by their order of posting
				return b.time != a.time ? Long.compare(b.time, a.time) : b.id - a.id;
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Topic t : l)
			out.add(topicInfo(t));
		return page("invitationInfoList", out);
	}

	private Object getTopicById() {
		Topic t = Backend.topic(num("id", 0));
		if (t == null)
			return fail("201", "话题不存在");
		List<Object> replies = new ArrayList<Object>();
		for (Reply r : t.replies)
			replies.add(map("id", r.id, "replyId", r.parentId, "content", r.content,
					"author", author(Backend.users.get(r.uid), 0), "date", Backend.date(r.time)));
		return ok("topic", topicInfo(t), "replyList", replies);
	}

	private Object getTopicTags() {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Topic t : Backend.topics) {
			List<String> texts = new ArrayList<String>();
			texts.add(text(t.content));
			for (Reply r : t.replies)
				texts.add(text(r.content));
			for (String s : texts)
				for (String tag : tags(s))
					counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
		}
		String keyword = str("keyword");
		List<String> names = new ArrayList<String>();
		for (String tag : counts.keySet())
			if ("recommend".equals(str("type")) || tag.contains(keyword))
				names.add(tag);
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (String tag : names)
			out.add(map("tagName", tag));
		return page("tagsList", out);
	}

	private Object submitTopic() {
		if (me == null)
			return needLogin();
		int circleId = num("circleId", 0);
		if (circleId != 0 && Backend.circle(circleId) == null)
			return fail("201", "圈子不存在");
		if (!p.has("content") || !p.get("content").isJsonObject())
			return fail("202", "内容不能为空");
		Topic t = new Topic();
		t.id = Backend.nextTopic++;
		t.uid = me.uid;
		t.circleId = circleId;
		t.circleScore = (float) dbl("circleScore");
		t.title = str("title");
		t.content = p.getAsJsonObject("content");
		t.model = num("model", 1);
		t.time = System.currentTimeMillis();
		Backend.topics.add(t);
		alert(t.content, 0);
		return ok("returnDesc", "发帖成功", "id", t.id);
	}

	private Object replyTopic() {
		if (me == null)
			return needLogin();
		Topic t = Backend.topic(num("topicId", 0));
		if (t == null)
			return fail("201", "话题不存在");
		int parent = num("replyId", 0);
		if (parent != 0 && reply(t, parent) == null)
			return fail("203", "回复不存在");
		if (!p.has("content") || !p.get("content").isJsonObject())
			return fail("202", "内容不能为空");
		Reply r = new Reply();
		r.id = Backend.nextReply++;
		r.uid = me.uid;
		r.topicId = t.id;
		r.parentId = parent;
		r.content = p.getAsJsonObject("content");
		r.time = System.currentTimeMillis();
		t.replies.add(r);
		Reply to = reply(t, parent);
		alert(r.content, to != null ? to.uid : t.uid);
		return ok("returnDesc", "回复成功", "replyId", "" + r.id);
	}

	private Object topicLike() {
		if (me == null)
			return needLogin();
		Topic t = Backend.topic(num("topicId", 0));
		if (t == null)
			return fail("201", "话题不存在");
		if (num("type", 1) == 1) {
			if (t.likes.add(me.uid) && t.uid != me.uid)
				alerts.add(new String[] { "" + t.uid, "prais" });
		} else
			t.likes.remove(me.uid);
		return ok("likeNum", t.likes.size(), "liked", t.likes.contains(me.uid) ? 1 : 0);
	}

	/** atme: topics and replies naming me; replyme: replies to my topics or replies; ireply: my replies. */
	private Object getActivityTopicList() {
		if (me == null)
			return needLogin("invitationInfoList");
		String type = str("type");
		List<Object[]> items = new ArrayList<Object[]>();
		for (Topic t : Backend.topics) {
			if ("atme".equals(type) && t.uid != me.uid && mentions(text(t.content), me))
				items.add(new Object[] { t.time, activityInfo(t, null) });
			for (Reply r : t.replies) {
				Reply parent = reply(t, r.parentId);
				int target = parent != null ? parent.uid : t.uid;
				boolean take = "atme".equals(type) ? r.uid != me.uid && mentions(text(r.content), me)
						: "replyme".equals(type) ? target == me.uid && r.uid != me.uid
						: "ireply".equals(type) && r.uid == me.uid;
				if (take)
					items.add(new Object[] { r.time, activityInfo(t, r) });
			}
		}
		Collections.sort(items, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[0], (Long) a[0]);
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (Object[] item : items)
			l.add(item[1]);
		return page("invitationInfoList", l);
	}

	// ---- members ----

	private Object getMemberList() {
		List<User> l = new ArrayList<User>();
		if (p.has("circleId")) {
			// the circle's page sends its catalogId here
			for (JsonElement e : Backend.seed.getAsJsonArray("circles"))
				if (e.getAsJsonObject().get("catalogId").getAsInt() == num("circleId", 0))
					l = experts(e.getAsJsonObject().get("id").getAsInt());
		} else {
			String type = str("type"), name = str("username");
			User who = Backend.user(str("userId"));
			if (who == null)
				who = me;
			if ("follow".equals(type)) {
				if (who != null)
					for (int id : who.follows)
						l.add(Backend.users.get(id));
			} else if ("fans".equals(type)) {
				if (who != null)
					for (int id : fans(who))
						l.add(Backend.users.get(id));
			} else {
				for (User u : Backend.users.values())
					if ((name.length() == 0 || u.username.contains(name)) && !("recommend".equals(type) && u == me))
						l.add(u);
				if ("recommend".equals(type))
					Collections.sort(l, new Comparator<User>() {
						public int compare(User a, User b) {
							return fans(b).size() - fans(a).size();
						}
					});
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (User u : l)
			out.add(member(u));
		return page("memberList", out);
	}

	private Object getMemberListByUids() {
		Map<String, Object> members = new LinkedHashMap<String, Object>();
		String uids = str("uids");
		JsonElement e = p.get("uids") != null && p.get("uids").isJsonArray() ? p.get("uids")
				: uids.startsWith("[") ? JsonParser.parseString(uids) : null;
		if (e != null)
			for (JsonElement id : e.getAsJsonArray()) {
				User u = Backend.user(id.getAsString());
				if (u != null)
					members.put("" + u.uid, member(u));
			}
		return ok("memberList", members);
	}

	private Object memberFollow() {
		if (me == null)
			return needLogin();
		User u = Backend.users.get(num("followUid", 0));
		if (u == null)
			return fail("201", "用户不存在");
		if (u == me)
			return fail("202", "不能关注自己");
		if (num("type", 1) == 1)
			me.follows.add(u.uid);
		else
			me.follows.remove(u.uid);
		return ok("followed", followed(u));
	}

	// ---- contents, listening, shaking ----

	private Object userComment() {
		if (me == null)
			return needLogin();
		JsonObject c = keep(Backend.comments);
		String id = "" + Backend.nextComment++;
		c.addProperty("commentId", id);
		JsonObject content = Backend.content(num("id", 0));
		if (content != null)
			Backend.interact(me, content.get("id").getAsInt());
		return ok("returnDesc", "评论成功", "commentId", id);
	}

	private Object getContentList() {
		List<Object> l = new ArrayList<Object>();
		for (JsonElement e : Backend.seed.getAsJsonArray("contents")) {
			JsonObject c = e.getAsJsonObject();
			if (!c.getAsJsonArray("catalogs").contains(p.get("catalogCode")))
				continue;
			int id = c.get("id").getAsInt(), comments = 0, clicks = c.get("clickNum").getAsInt();
			for (JsonObject o : Backend.comments)
				if (o.get("id") != null && o.get("id").getAsString().equals("" + id))
					comments++;
			for (JsonObject o : Backend.statistics)
				if (o.get("id") != null && o.get("id").getAsString().equals("" + id) && o.get("type").getAsInt() != 2)
					clicks++;
			Map<String, Object> m = map("id", id, "title", c.get("title").getAsString(), "model", c.get("model").getAsInt(),
					"isComment", "" + c.get("isComment").getAsInt(), "slidePic", c.get("slidePic").getAsString(),
					"listPic", c.get("listPic").getAsString(), "detailUrl", c.get("detailUrl").getAsString(),
					"commnetNum", "" + comments, "likeNum", "" + c.get("likeNum").getAsInt(), "clickNum", "" + clicks);
			if (c.has("publishInfo"))
				m.put("publishInfo", c.get("publishInfo"));
			l.add(m);
		}
		return page("contentList", l);
	}

	/** dna: [{cpid, md5, type}]; the first md5 with a seeded listen entry decides. */
	private Object doActivity() {
		JsonObject listen = null;
		if (p.has("dna") && p.get("dna").isJsonArray())
			for (JsonElement e : p.getAsJsonArray("dna")) {
				JsonElement md5 = e.isJsonObject() ? e.getAsJsonObject().get("md5") : null;
				if (listen == null && md5 != null && Backend.seed.getAsJsonObject("listen").has(md5.getAsString()))
					listen = Backend.seed.getAsJsonObject("listen").getAsJsonObject(md5.getAsString());
			}
		if (listen == null)
			return fail("201", "没有识别到节目");
		JsonObject c = Backend.content(listen.get("contentId").getAsInt());
		int id = c.get("id").getAsInt();
		Map<String, Object> activity = map("id", "" + id, "title", c.get("title").getAsString(), "model", "" + c.get("model").getAsInt(),
				"isComment", c.get("isComment").getAsInt(), "isShare", c.get("isShare").getAsInt(),
				"pulishDate", c.get("pulishDate").getAsString(), "slidePic", c.get("slidePic").getAsString(),
				"listPic", c.get("listPic").getAsString(), "detailUrl", c.get("detailUrl").getAsString(),
				"prizeType", c.has("prizeType") ? c.get("prizeType").getAsInt() : 0);
		if (c.has("publishInfo"))
			activity.put("publishInfo", c.get("publishInfo"));
		if (c.has("shakePrize"))
			activity.put("shakePrize", c.get("shakePrize"));
		Map<String, Object> reply = ok("activity", activity, "prizeGetType", 0, "scoreGetType", 0);
		if (listen.has("prize")) {
			JsonObject prize = listen.getAsJsonObject("prize").deepCopy();
			prize.addProperty("prizeCode", Backend.digits(8));
			if (me != null)
				me.prizeNum++;
			reply.put("prize", prize);
		}
		if (listen.has("score")) {
			String code = Backend.digits(10);
			JsonObject s = new JsonObject();
			s.addProperty("score", listen.get("score").getAsInt());
			s.addProperty("contentId", id);
			s.addProperty("used", false);
			Backend.scoreCodes.put(code, s);
			reply.put("score", map("score", "" + listen.get("score").getAsInt(), "scoreCode", code));
		}
		if (listen.has("circleId")) {
			JsonObject circle = Backend.circle(listen.get("circleId").getAsInt());
			reply.put("circle", map("id", circle.get("id").getAsInt(), "name", circle.get("name").getAsString()));
		}
		Backend.interact(me, id);
		return reply;
	}

	/** Each shaker (user, or device when anonymous) goes through the activity's items in turn. */
	private Object doShakeActivity() {
		JsonObject a = Backend.seed.getAsJsonObject("shake").getAsJsonObject(str("id"));
		if (a == null)
			return fail("201", "活动不存在");
		String who = me != null ? "u" + me.uid : "d" + str("unique");
		String today = str("id") + ":" + who + ":" + Backend.day(System.currentTimeMillis());
		if (Backend.count(today, 0) >= a.get("dailyLimit").getAsInt())
			return fail("411", a.get("limitDesc").getAsString());
		Backend.count(today, 1);
		JsonArray items = a.getAsJsonArray("items");
		int start = Backend.count(str("id") + ":" + who, 1) - 1;
		for (int i = 0; i < items.size(); i++) {
			int index = (start + i) % items.size();
			JsonObject item = items.get(index).getAsJsonObject();
			String type = item.get("type").getAsString();
			if ("score".equals(type)) {
				int coins = me != null ? item.get("score").getAsInt() : 0;
				if (me != null)
					me.score += coins;
				return ok("score", coins, "ad", item.get("ad"));
			} else if ("goods".equals(type)) {
				return ok("goods", item.get("goods"));
			} else if ("prize".equals(type)) {
				String key = str("id") + ":prize:" + index;
				if (Backend.count(key, 0) >= item.get("stock").getAsInt())
					continue;
				Backend.count(key, 1);
				JsonObject prize = item.getAsJsonObject("prize").deepCopy();
				prize.addProperty("prizeCode", Backend.digits(8));
				prize.addProperty("prizeExchangeId", "" + Backend.nextExchange++);
				if (me != null)
					me.prizeNum++;
				return ok("prize", prize);
			} else if ("activity".equals(type)) {
				JsonObject c = Backend.content(item.get("contentId").getAsInt());
				return ok("activity", map("id", c.get("id").getAsInt(), "title", c.get("title").getAsString(),
						"shortTitle", item.get("shortTitle").getAsString(), "isComment", "" + c.get("isComment").getAsInt(),
						"slidePic", c.get("slidePic").getAsString(), "listPic", c.get("listPic").getAsString(),
						"detailUrl", c.get("detailUrl").getAsString()));
			}
		}
		return fail("201", "什么也没摇到");
	}

	/** The rounds of a content's shake lottery (cid = its shakePrize id), times_limit a day per user. */
	private Object doShakePrize() {
		if (me == null)
			return needLogin();
		String cid = str("cid");
		JsonObject lottery = Backend.seed.getAsJsonObject("shakePrize").getAsJsonObject(cid), info = null;
		for (JsonElement e : Backend.seed.getAsJsonArray("contents"))
			if (e.getAsJsonObject().has("shakePrize")
					&& e.getAsJsonObject().getAsJsonObject("shakePrize").get("id").getAsString().equals(cid))
				info = e.getAsJsonObject().getAsJsonObject("shakePrize");
		if (lottery == null || info == null)
			return fail("201", "活动不存在");
		if (info.get("is_verify").getAsInt() == 1 && !info.get("verify_code").getAsString().equals(str("code")))
			return fail("202", "验证码错误");
		String key = cid + ":u" + me.uid + ":" + Backend.day(System.currentTimeMillis());
		int limit = info.get("times_limit").getAsInt();
		if (Backend.count(key, 0) >= limit)
			return ok("num", 0, "isWin", 0, "isLast", 1);
		int used = Backend.count(key, 1), left = limit - used;
		JsonArray rounds = lottery.getAsJsonArray("rounds");
		JsonObject round = rounds.get((used - 1) % rounds.size()).getAsJsonObject();
		if (round.has("coin")) {
			me.score += round.get("coin").getAsInt();
			return ok("num", left, "isWin", 1, "type", "coin", "coin", round.get("coin").getAsInt());
		}
		if (round.has("prize")) {
			JsonObject prize = round.getAsJsonObject("prize").deepCopy();
			prize.addProperty("prizeCode", Backend.digits(8));
			prize.addProperty("prizeExchangeId", "" + Backend.nextExchange++);
			me.prizeNum++;
			return ok("num", left, "isWin", 1, "type", "prize", "prizeInfo", prize);
		}
		return ok("num", left, "isWin", 0, "isLast", left == 0 ? 1 : 0);
	}

	private Object addCart() {
		if (me == null)
			return needLogin();
		me.cart.add(str("goodsId"));
		return ok("returnDesc", "已加入购物车", "cartGoodsNum", me.cart.size());
	}

	private Object getInteractListByUid() {
		if (me == null)
			return needLogin("contentList");
		List<Object> l = new ArrayList<Object>();
		Map<Integer, Long> m = Backend.interactions.get(me.uid);
		if (m != null)
			for (int id : m.keySet()) {
				JsonObject c = Backend.content(id);
				l.add(0, map("id", id, "title", c.get("title").getAsString(), "modelName", c.get("modelName").getAsString(),
						"isComment", c.get("isComment").getAsInt(), "slidePic", c.get("slidePic").getAsString(),
						"listPic", c.get("listPic").getAsString(), "detailUrl", c.get("detailUrl").getAsString(),
						"coinNum", c.get("coinNum").getAsInt(), "isGetCoin", Backend.coinsGot.contains(me.uid + ":" + id) ? 1 : 0,
						"result", c.get("result").getAsInt()));
			}
		return page("contentList", l);
	}

	// ---- fan groups ----

	private Object getChatRoomList() {
		int circleId = num("circleId", 0);
		List<Object> l = new ArrayList<Object>();
		for (Room r : Backend.rooms.values())
			if (circleId == 0 || r.circleId == circleId)
				l.add(roomInfo(r));
		return ok("chatRoomList", l);
	}

	/** The sender's right to create fan groups, from the seeded chatRoomRule. */
	private Map<String, Object> auth() {
		JsonObject rule = Backend.seed.getAsJsonObject("chatRoomRule");
		int minTopics = rule.get("minTopics").getAsInt(), maxRooms = rule.get("maxRooms").getAsInt(), topics = 0, created = 0;
		for (Topic t : Backend.topics)
			if (t.uid == me.uid)
				topics++;
		for (Room r : Backend.rooms.values())
			if (r.createrUid == me.uid)
				created++;
		int minLevel = rule.get("minLevel").getAsInt();
		boolean enough = topics >= minTopics, free = created < maxRooms,
				level = Integer.parseInt(level(me).get("name").getAsString()) >= minLevel;
		// the app shows three conditions
		List<Object> description = new ArrayList<Object>();
		description.add(map("text", "发表话题不少于" + minTopics + "篇", "isSatisfy", enough ? 1 : 0));
		description.add(map("text", "每人最多创建" + maxRooms + "个粉丝群", "isSatisfy", free ? 1 : 0));
		description.add(map("text", "等级达到" + minLevel + "级", "isSatisfy", level ? 1 : 0));
		return map("isCreateGroup", enough && free && level ? 1 : 0, "availableNum", Math.max(0, maxRooms - created), "description", description);
	}

	private Object createChatRoom() {
		if (me == null)
			return needLogin();
		if (((Integer) auth().get("isCreateGroup")) == 0)
			return fail("201", "您当前不符合建群资格");
		if (Backend.circle(num("circleId", 0)) == null)
			return fail("202", "圈子不存在");
		if (str("name").length() == 0)
			return fail("203", "请先输入群名称");
		Room r = new Room();
		r.id = "" + Backend.nextRoom++;
		r.createrUid = me.uid;
		r.circleId = num("circleId", 0);
		r.name = str("name");
		r.description = str("description");
		r.logPic = str("logPic");
		r.members.add(me.uid);
		Backend.rooms.put(r.id, r);
		return ok("returnDesc", "创建成功", "id", r.id);
	}

	private Object disbandChatRoom() {
		if (me == null)
			return needLogin();
		Room r = Backend.rooms.get(str("id"));
		if (r == null)
			return fail("201", "群不存在");
		if (r.createrUid != me.uid)
			return fail("202", "只有群主可以解散群");
		Backend.rooms.remove(r.id);
		return ok("returnDesc", "解散成功");
	}

	/** The sender's follows and fans, marked isJoined when already in the room. */
	private Object getIMGroupInviteMemberList() {
		if (me == null)
			return needLogin("memberList");
		Room r = Backend.rooms.get(str("chatRoomId"));
		Set<Integer> friends = new LinkedHashSet<Integer>(me.follows);
		friends.addAll(fans(me));
		List<Object> l = new ArrayList<Object>();
		for (int id : friends) {
			User u = Backend.users.get(id);
			l.add(map("uid", "" + u.uid, "username", u.username, "avatar", u.avatar,
					"isJoined", r != null && r.members.contains(u.uid) ? 1 : 0));
		}
		return page("memberList", l);
	}

	// ---- reply pieces ----

	private static Map<String, Object> userInfo(User u) {
		String age = "";
		if (u.birthday.matches("\\d{4}-.*"))
			age = "" + (Integer.parseInt(Backend.day(System.currentTimeMillis()).substring(0, 4))
					- Integer.parseInt(u.birthday.substring(0, 4)));
		return map("uid", "" + u.uid, "username", u.username, "name", u.username, "birthday", u.birthday, "mobile", u.mobile,
				"age", age, "gender", u.gender, "avatar", u.avatar, "location", u.location, "bgPic", u.bgPic);
	}

	private static JsonObject level(User u) {
		JsonObject level = null;
		for (JsonElement e : Backend.seed.getAsJsonArray("levels"))
			if (level == null || e.getAsJsonObject().get("min").getAsInt() <= u.score)
				level = e.getAsJsonObject();
		return level;
	}

	/** 1 when the sender follows u, plus 2 when u follows the sender. */
	private int followed(User u) {
		if (me == null)
			return 0;
		return (me.follows.contains(u.uid) ? 1 : 0) + (u.follows.contains(me.uid) ? 2 : 0);
	}

	private static Set<Integer> fans(User u) {
		Set<Integer> s = new LinkedHashSet<Integer>();
		for (User f : Backend.users.values())
			if (f.follows.contains(u.uid))
				s.add(f.uid);
		return s;
	}

	private Map<String, Object> member(User u) {
		String last = "";
		long time = 0;
		for (Topic t : Backend.topics)
			if (t.uid == u.uid && t.time >= time) {
				time = t.time;
				last = text(t.content);
			}
		JsonObject level = level(u);
		return map("uid", u.uid, "username", u.username, "avatar", u.avatar, "levelPic", level.get("pic").getAsString(),
				"level", level.get("name").getAsString(), "lastTopicText", last, "followed", followed(u));
	}

	private static Map<String, Object> author(User u, float circleScore) {
		return map("uid", u.uid, "username", u.username, "avatar", u.avatar, "levelPic", level(u).get("pic").getAsString(),
				"circleScore", circleScore);
	}

	/** Users with topics in the circle, most topics first. */
	private static List<User> experts(int circleId) {
		final Map<User, Integer> n = new LinkedHashMap<User, Integer>();
		for (Topic t : Backend.topics)
			if (t.circleId == circleId) {
				User u = Backend.users.get(t.uid);
				n.put(u, n.containsKey(u) ? n.get(u) + 1 : 1);
			}
		List<User> l = new ArrayList<User>(n.keySet());
		Collections.sort(l, new Comparator<User>() {
			public int compare(User a, User b) {
				return n.get(b) - n.get(a);
			}
		});
		return l;
	}

	private static int todayTopics(int circleId) {
		int n = 0;
		String today = Backend.day(System.currentTimeMillis());
		for (Topic t : Backend.topics)
			if (t.circleId == circleId && Backend.day(t.time).equals(today))
				n++;
		return n;
	}

	/** The circle with its score and five-star breakdown computed from its topics' ratings. */
	private static Map<String, Object> circleInfo(JsonObject c) {
		int id = c.get("id").getAsInt(), rated = 0;
		int[] people = new int[6];
		float sum = 0;
		for (Topic t : Backend.topics) {
			int stars = Math.round(t.circleScore);
			if (t.circleId == id && stars >= 1 && stars <= 5) {
				people[stars]++;
				sum += t.circleScore;
				rated++;
			}
		}
		JsonArray names = Backend.seed.getAsJsonArray("scoreNames");
		List<Object> detail = new ArrayList<Object>();
		for (int stars = 5; stars >= 1; stars--)
			detail.add(map("name", names.get(5 - stars).getAsString(), "score", stars, "people", people[stars]));
		float score = rated > 0 ? Math.round(sum / rated * 10) / 10f : c.get("score").getAsFloat();
		return map("id", id, "name", c.get("name").getAsString(), "logPic", c.get("logPic").getAsString(), "score", score,
				"sourceName", c.get("sourceName").getAsString(), "source", c.get("source").getAsString(),
				"showPic", c.get("showPic").getAsString(), "todayTopicNum", todayTopics(id),
				"description", c.get("description").getAsString(), "scoreDetail", detail);
	}

	private static Map<String, Object> circleDetails(JsonObject c) {
		Map<String, Object> m = circleInfo(c);
		int rooms = 0;
		for (Room r : Backend.rooms.values())
			if (r.circleId == c.get("id").getAsInt())
				rooms++;
		m.put("catalogId", c.get("catalogId").getAsInt());
		m.put("type", c.get("type").getAsString());
		m.put("chatRoomNum", rooms);
		return m;
	}

	private Map<String, Object> topicInfo(Topic t) {
		Map<String, Object> m = map("id", t.id, "title", t.title, "content", t.content,
				"author", author(Backend.users.get(t.uid), t.circleScore));
		JsonObject c = Backend.circle(t.circleId);
		if (c != null)
			m.put("circle", circleInfo(c));
		m.put("atUser", atUsers(text(t.content)));
		m.put("date", Backend.date(t.time));
		m.put("replyNum", t.replies.size());
		m.put("likeNum", t.likes.size());
		m.put("liked", me != null && t.likes.contains(me.uid) ? 1 : 0);
		m.put("url", Backend.seed.get("topicUrl").getAsString() + t.id);
		return m;
	}

	/**
	 * An interaction row: the topic, with content and author of what was answered (the parent reply
	 * or the topic), the reply in "reply" and its writer in activityMember; r null for a topic.
	 */
	private Map<String, Object> activityInfo(Topic t, Reply r) {
		Map<String, Object> m = topicInfo(t);
		if (r == null) {
			m.put("activityDate", Backend.date(t.time));
			m.put("activityMember", m.get("author"));
			return m;
		}
		Reply parent = reply(t, r.parentId);
		if (parent != null) {
			m.put("content", parent.content);
			m.put("author", author(Backend.users.get(parent.uid), 0));
		}
		List<Object> at = atUsers(text(r.content));
		at.addAll(atUsers(text((JsonObject) (parent != null ? parent.content : t.content))));
		m.put("atUser", at);
		m.put("reply", r.content);
		m.put("activityMember", author(Backend.users.get(r.uid), 0));
		m.put("activityDate", Backend.date(r.time));
		return m;
	}

	private Map<String, Object> roomInfo(Room r) {
		int online = 0;
		for (int id : r.members)
			if (Backend.online.contains(id))
				online++;
		int join = me == null ? 0 : r.members.contains(me.uid) ? 1 : r.applicants.contains(me.uid) ? 2 : 0;
		return map("id", r.id, "createrUid", "" + r.createrUid, "circleId", r.circleId, "name", r.name, "msgNum", r.msgNum,
				"onlinePeople", online, "totalPeople", r.members.size(), "isJoin", join, "description", r.description,
				"logPic", r.logPic);
	}

	/** Alerts the users content names ("@") and the author answered ("com", 0 for none), never the sender. */
	private void alert(JsonObject content, int answered) {
		Matcher m = AT.matcher(text(content));
		while (m.find()) {
			User u = byName(m.group(1));
			if (u != null && u != me)
				alerts.add(new String[] { "" + u.uid, "@" });
		}
		if (answered != 0 && answered != me.uid)
			alerts.add(new String[] { "" + answered, "com" });
	}

	private List<Object> atUsers(String text) {
		List<Object> l = new ArrayList<Object>();
		Matcher m = AT.matcher(text);
		while (m.find()) {
			User u = byName(m.group(1));
			if (u != null)
				l.add(member(u));
		}
		return l;
	}

	private static boolean mentions(String text, User u) {
		Matcher m = AT.matcher(text);
		while (m.find())
			if (m.group(1).equals(u.username))
				return true;
		return false;
	}

	private static List<String> tags(String text) {
		List<String> l = new ArrayList<String>();
		Matcher m = TAG.matcher(text);
		while (m.find())
			if (m.group(1).trim().length() > 0)
				l.add(m.group(1).trim());
		return l;
	}

	private static String text(JsonObject content) {
		JsonElement e = content == null ? null : content.get("text");
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Reply reply(Topic t, int id) {
		for (Reply r : t.replies)
			if (r.id == id)
				return r;
		return null;
	}

	private static User byMobile(String mobile) {
		for (User u : Backend.users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	private static User byName(String name) {
		for (User u : Backend.users.values())
			if (u.username.equals(name))
				return u;
		return null;
	}

	private boolean checkSms(String mobile) {
		String code = Backend.smsCodes.get(mobile);
		return code != null && code.equals(str("smsCode"));
	}

	/** Keeps the request (with the sender's uid, 0 when anonymous) and answers success with desc. */
	private Object record(List<JsonObject> list, String desc) {
		keep(list);
		return ok("returnDesc", desc);
	}

	private JsonObject keep(List<JsonObject> list) {
		JsonObject o = p.deepCopy();
		o.addProperty("uid", me != null ? me.uid : 0);
		list.add(o);
		return o;
	}

	// ---- request and reply plumbing ----

	private String str(String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private double dbl(String key) {
		try {
			return Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page of all (request fields page and number) under key, with currentPage, totalPage, total. */
	private Map<String, Object> page(String key, List<Object> all) {
		int page = Math.max(1, num("page", 1)), number = num("number", 20);
		if (number <= 0)
			number = 20;
		int from = Math.min(all.size(), (page - 1) * number), to = Math.min(all.size(), from + number);
		return ok(key, new ArrayList<Object>(all.subList(from, to)), "currentPage", page,
				"totalPage", Math.max(1, (all.size() + number - 1) / number), "total", all.size());
	}

	/** 301 without a uid, 302 for a uid whose token does not match; key (if given) an empty list. */
	private Map<String, Object> needLogin(String... key) {
		Map<String, Object> m = p.has("uid") && str("uid").length() > 0 ? fail("302", "登录已失效，请重新登录")
				: fail("301", "请先登录");
		for (String k : key) {
			m.put(k, new ArrayList<Object>());
			m.put("currentPage", 1);
			m.put("totalPage", 1);
			m.put("total", 0);
		}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("returnCode", "100", "returnDesc", "成功");
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> fail(String code, String desc, Object... kv) {
		Map<String, Object> m = map("returnCode", code, "returnDesc", desc);
		m.putAll(map(kv));
		return m;
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
