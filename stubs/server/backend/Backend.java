// Stands in for the app's backend servers (the HTTP dataService, uploads and file downloads, FTP for
// videos). Runs in-process for the tests and the start; keeps its state in memory, seeded from
// stubs/seed.json (read from the project root).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point and state of the backend. Every public collection is the live state; read or change
 * it only while holding the Backend.class lock (the static synchronized methods here and each
 * dataService request hold it).
 */
public class Backend {

	public static class User {
		public int uid;
		public String mobile, password, username, avatar = "", bgPic = "", birthday = "", location = "";
		public int gender = 1;
		public int score;
		public String wallet = "0.00";
		/** Empty until the first login; each login issues a new one. */
		public String token = "";
		/** Length of the sign-in streak that ended on signDate (yyyy-MM-dd). */
		public int signDays;
		public String signDate = "";
		public final Set<Integer> follows = new LinkedHashSet<Integer>();
		public final List<String> cart = new ArrayList<String>();
		public int prizeNum;
	}

	public static class Topic {
		public int id, uid, circleId, model;
		public float circleScore;
		public String title = "";
		/** As the app sent it: {text, pic[], vote{title, option[]}, sort[]}. */
		public JsonObject content;
		public long time;
		/** Pinned on its circle's page (seeded topics only). */
		public boolean top;
		public final Set<Integer> likes = new LinkedHashSet<Integer>();
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Reply {
		public int id, uid, topicId;
		/** The reply this one answers, 0 for a reply to the topic. */
		public int parentId;
		/** {text, pic[]} */
		public JsonObject content;
		public long time;
	}

	/** A fan group; its XMPP room is <id>@1007.<domain>. */
	public static class Room {
		public String id;
		public int createrUid, circleId;
		public String name, logPic, description;
		public final Set<Integer> members = new LinkedHashSet<Integer>();
		/** Users whose request to join is waiting (isJoin 2 in getChatRoomList). */
		public final Set<Integer> applicants = new LinkedHashSet<Integer>();
		public int msgNum;
	}

	public static JsonObject seed;
	public static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public static final List<Topic> topics = new ArrayList<Topic>();
	public static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Uids the XMPP server reports as online (onlinePeople of a room). */
	public static final Set<Integer> online = new HashSet<Integer>();
	/** Last code pushSMSCode issued, by phone number. */
	public static final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Requests kept as sent (the parameter object plus "uid" of the sender, 0 when anonymous). */
	public static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	public static final List<JsonObject> baoliaos = new ArrayList<JsonObject>();
	public static final List<JsonObject> statistics = new ArrayList<JsonObject>();
	public static final List<JsonObject> appRuns = new ArrayList<JsonObject>();
	/** Reports sent from a group's report page: {room, reason}. */
	public static final List<JsonObject> reports = new ArrayList<JsonObject>();
	/** userComment on a content: the parameters plus "uid" and "commentId". */
	public static final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** Coins a listen result offers, by scoreCode: {score, contentId, used}. */
	public static final Map<String, JsonObject> scoreCodes = new HashMap<String, JsonObject>();
	/** Contents a user took part in (commented, shared, recognised): uid -> content id -> time. */
	public static final Map<Integer, Map<Integer, Long>> interactions = new HashMap<Integer, Map<Integer, Long>>();
	/** Contents whose coins a user got: "uid:contentId". */
	public static final Set<String> coinsGot = new HashSet<String>();
	/** Shake counters: "activity:who:day" -> shakes, "activity" -> shakes in total, prize item -> prizes left. */
	public static final Map<String, Integer> counters = new HashMap<String, Integer>();

	static int nextUid = 10001, nextTopic = 1, nextReply = 1, nextRoom = 5001, nextComment = 1, nextExchange = 1;
	static final Random random = new Random();
	private static boolean started;

	/** Starts HTTP on 127.0.0.1:80 and FTP on 127.0.0.1:21 once; later calls do nothing. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			load();
			Files.load();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			DataService data = new DataService();
			http.createContext("/clientapi/dataService", data);
			http.createContext("/myclientapi/dataService", data);
			Files files = new Files();
			http.createContext("/upload", files);
			http.createContext("/FileUploadService/upload", files);
			http.createContext("/files/", files);
			http.createContext("/img/", files);
			http.createContext("/wap/", files);
			http.createContext("/wap/tmpl/report/", new Report());
			http.createContext("/wap_local.zip", files);
			http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend-http");
					t.setDaemon(true);
					return t;
				}
			}));
			http.start();
			Ftp.start(21);
			XmppServer.start();
			started = true;
		} catch (IOException e) {
			throw new RuntimeException("backend: cannot start", e);
		}
	}

	/** The last SMS code issued for this phone, or null. */
	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	// ---- for the XMPP server ----

	/** True when uid is a user whose current login token is token (the app's XMPP password). */
	public static synchronized boolean checkLogin(String uid, String token) {
		User u = user(uid);
		return u != null && u.token.length() > 0 && u.token.equals(token);
	}

	/** The user (username = nickname, avatar, ...), or null. */
	public static synchronized User user(String uid) {
		try {
			return users.get(Integer.valueOf(uid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static synchronized Room room(String id) {
		return rooms.get(id);
	}

	/** A copy of the list of rooms. */
	public static synchronized List<Room> rooms() {
		return new ArrayList<Room>(rooms.values());
	}

	/** The rooms uid is a member of. */
	public static synchronized List<Room> roomsOf(String uid) {
		List<Room> l = new ArrayList<Room>();
		User u = user(uid);
		if (u != null)
			for (Room r : rooms.values())
				if (r.members.contains(u.uid))
					l.add(r);
		return l;
	}

	/** Adds a member (and clears a waiting request); false when the room or user is unknown. */
	public static synchronized boolean addMember(String roomId, String uid) {
		Room r = rooms.get(roomId);
		User u = user(uid);
		if (r == null || u == null)
			return false;
		r.applicants.remove(u.uid);
		r.members.add(u.uid);
		return true;
	}

	/** Removes a member; false when the room is unknown or uid was not a member. */
	public static synchronized boolean removeMember(String roomId, String uid) {
		Room r = rooms.get(roomId);
		User u = user(uid);
		return r != null && u != null && r.members.remove(u.uid);
	}

	public static synchronized void setOnline(String uid, boolean on) {
		User u = user(uid);
		if (u == null)
			return;
		if (on)
			online.add(u.uid);
		else
			online.remove(u.uid);
	}

	// ---- state helpers ----

	static User addUser(String mobile, String password, String username) {
		User u = new User();
		u.uid = nextUid++;
		u.mobile = mobile;
		u.password = password;
		u.username = username;
		users.put(u.uid, u);
		return u;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	static JsonObject circle(int id) {
		for (JsonElement e : seed.getAsJsonArray("circles"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject content(int id) {
		for (JsonElement e : seed.getAsJsonArray("contents"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	static Topic topic(int id) {
		for (Topic t : topics)
			if (t.id == id)
				return t;
		return null;
	}

	static void interact(User u, int contentId) {
		if (u == null)
			return;
		Map<Integer, Long> m = interactions.get(u.uid);
		if (m == null)
			interactions.put(u.uid, m = new LinkedHashMap<Integer, Long>());
		m.remove(contentId);
		m.put(contentId, System.currentTimeMillis());
	}

	static int count(String key, int add) {
		Integer n = counters.get(key);
		int v = (n == null ? 0 : n) + add;
		counters.put(key, v);
		return v;
	}

	/** Reads stubs/seed.json and builds the seeded users, follows, topics and rooms. */
	static void load() throws IOException {
		Reader in = new InputStreamReader(new FileInputStream("stubs/seed.json"), "UTF-8");
		try {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			nextUid = o.get("uid").getAsInt();
			User u = addUser(o.get("mobile").getAsString(), o.get("password").getAsString(), o.get("username").getAsString());
			u.avatar = o.get("avatar").getAsString();
			u.gender = o.get("gender").getAsInt();
			u.birthday = o.get("birthday").getAsString();
			u.location = o.get("location").getAsString();
			u.score = o.get("score").getAsInt();
			u.wallet = o.get("wallet").getAsString();
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			JsonArray a = e.getAsJsonArray();
			users.get(a.get(0).getAsInt()).follows.add(a.get(1).getAsInt());
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("topics")) {
			JsonObject o = e.getAsJsonObject();
			Topic t = new Topic();
			t.id = nextTopic++;
			t.uid = o.get("uid").getAsInt();
			t.circleId = o.get("circleId").getAsInt();
			t.circleScore = o.get("circleScore").getAsFloat();
			t.title = o.get("title").getAsString();
			t.model = 1;
			t.content = new JsonObject();
			// as the app sends a topic without pictures: no "pic" (the screens read pic != null as having one)
			t.content.addProperty("text", o.get("text").getAsString());
			t.top = o.get("top").getAsInt() == 1;
			t.time = now - o.get("hoursAgo").getAsLong() * 3600000L;
			topics.add(t);
		}
		for (JsonElement e : seed.getAsJsonArray("chatRooms")) {
			JsonObject o = e.getAsJsonObject();
			Room r = new Room();
			r.id = o.get("id").getAsString();
			r.createrUid = o.get("createrUid").getAsInt();
			r.circleId = o.get("circleId").getAsInt();
			r.name = o.get("name").getAsString();
			r.logPic = o.get("logPic").getAsString();
			r.description = o.get("description").getAsString();
			for (JsonElement m : o.getAsJsonArray("members"))
				r.members.add(m.getAsInt());
			rooms.put(r.id, r);
			nextRoom = Math.max(nextRoom, Integer.parseInt(r.id) + 1);
		}
	}
}
