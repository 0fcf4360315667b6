/*
 * Shared fixtures for the chat tests. register creates users through the app's DataPost calls,
 * using the code the backend hands out. store and signIn make one of them the phone's user and log
 * its XMPP service in, while post and room act for other users over plain HTTP. Peer is a second
 * Smack connection that records every packet it receives, so a test can send from the app and wait
 * for the packet to arrive, or speak into a room and watch the app. waitFor and idle keep the main
 * looper running while background threads work.
 */
package com.veldetor.yyl.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.smack.SmackImpl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** What the chat job tests share: fresh users, the signed-in phone, a second phone, waiting. */
public final class ChatFixtures {

	/**
	 * Clock-seeded counter for the 137 numbers, kept apart from the other helpers' counters, which
	 * use other prefixes.
	 */
	private static int next = (int) (System.nanoTime() % 100000);

	private ChatFixtures() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new user registered with the SMS code the backend issued. */
	public static UserInfo register(String name) throws Exception {
		// next++ yields the current value, so with next at 42 the mobile is 13700000042, and the
		// nickname below gets 43 because next has advanced by then.
		String mobile = String.format("137%08d", next++);
		DataPost.pushSMSCode(app(), "1", mobile);
		return DataAnalysis.json2UserLogin(DataPost.register(app(), "1", mobile, backend.Backend.smsCode(mobile),
				name + next, "123456"));
	}

	/** Stores the login as the Login screen does and hands the service the XMPP account as MainActivity does. */
	public static void store(UserInfo user) throws Exception {
		// as on a device, every sound (the message tone, voice messages) can be played
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// LocalActivityManager's launches (ChatMessageActivity, MutilchatActivity) skip the SDK-sandbox
		// check, which Robolectric's package manager cannot answer
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake flags replace the static FEATURE_FLAGS field of Flags, so every later read of
		// that flag sees false.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// the phone of this test: no login of an earlier test (the user database outlives a test's application)
		UserDB_dao.deleteAll(User.class, MyApplication.userDb);
		// After the clear, this user is the only stored one.
		UserDB_dao.addUserInfo(user, User.class, MyApplication.userDb);
		// The uid serves as the XMPP user name and the login token as the password, the same pair
		// Peer logs in with.
		XmppConstants.user_name = user.getUid();
		XmppConstants.user_password = user.getToken();
	}

	/** The stored user, signed in to XMPP through the bound service. */
	public static XmppClientService signIn(UserInfo user) throws Exception {
		store(user);
		// store runs first, so the database and XmppConstants already hold this user when the
		// service is bound and asked to log in.
		XmppClientService service = Host.bindServices();
		service.Login(user.getUid(), user.getToken());
		// The caller gets the service back only once isAuthenticated reports true; after about ten
		// seconds the wait fails instead.
		waitFor(service::isAuthenticated);
		return service;
	}

	/** Ends the app's connection and login of the test, as signing out does. */
	public static void signOut() throws Exception {
		// Only a live connection is disconnected; a null or closed one is left as it is.
		if (SmackImpl.mXMPPConnection != null && SmackImpl.mXMPPConnection.isConnected())
			SmackImpl.mXMPPConnection.disconnect();
		UserDB_dao.deleteAll(User.class, MyApplication.userDb);
		// Empty strings leave no XMPP account behind for a later test.
		XmppConstants.user_name = "";
		XmppConstants.user_password = "";
	}

	/** A dataService call of another user's phone: form fields method and parameter (with uid, loginToken). */
	public static JSONObject post(UserInfo as, String method, JSONObject parameter) throws Exception {
		// uid and loginToken are put into the caller's own JSONObject, so the object passed in
		// comes back changed.
		parameter.put("uid", as.getUid()).put("loginToken", as.getToken());
		HttpURLConnection http = (HttpURLConnection) new URL("http://api.example/clientapi/dataService").openConnection();
		http.setDoOutput(true);
		// The body is a form in UTF-8: method as given, and parameter as URL-encoded JSON text.
		// With doOutput set, writing the body makes this a POST.
		http.getOutputStream().write(("method=" + method + "&parameter=" + URLEncoder.encode(parameter.toString(), "UTF-8"))
				.getBytes("UTF-8"));
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// response body as one token.
		Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
		// The reply is a JSON array, and only its first object is returned.
		return new JSONArray(in.next()).getJSONObject(0);
	}

	/** A new fan group of owner in circle 101 (after the topic the rule asks for), with these members. */
	public static String room(UserInfo owner, String name, UserInfo... members) throws Exception {
		post(owner, "submitTopic", new JSONObject().put("circleId", 101).put("title", "t")
				.put("content", new JSONObject().put("text", "话题")).put("model", 1));
		// The id in the createChatRoom reply is the room id that Peer.join and the app address the
		// room by.
		String id = post(owner, "createChatRoom", new JSONObject().put("circleId", 101).put("name", name)
				.put("description", name + "的简介").put("logPic", "http://static.example/img/room_1.png")).getString("id");
		// Members are added in the backend directly, with no request from the member's side.
		for (UserInfo m : members)
			backend.Backend.addMember(id, m.getUid());
		return id;
	}

	/** Lets worker threads answer and the main looper run until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Each of up to 200 rounds idles the looper by 50 ms of scheduler time and sleeps 50
			// ms, about ten seconds of real time in all.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				if (condition.call())
					return;
			} catch (IllegalStateException notYet) {
				// a list whose data a worker thread changed lays out once its screen is told
			}
			Thread.sleep(50);
		}
		// The last check sits outside the try, so an IllegalStateException here fails the test
		// instead of being swallowed.
		assertTrue("timed out", condition.call());
	}

	/** Lets the app run for a while. */
	public static void idle(long millis) throws Exception {
		// Rounds of 50 ms, counted up: 120 ms runs three rounds (t = 0, 50, 100), and 0 runs none.
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** A second phone: a plain Smack connection of another user, configured as SmackImpl's. */
	public static class Peer {
		public final XMPPConnection connection;
		/**
		 * Smack's thread adds to this list while tests read it on theirs; the copy-on-write list
		 * lets find walk a snapshot without locking.
		 */
		public final List<Packet> received = new CopyOnWriteArrayList<Packet>();
		public final UserInfo user;

		public Peer(UserInfo user) throws Exception {
			this.user = user;
			ConnectionConfiguration config = new ConnectionConfiguration(XmppConstants.HOST_IP, XmppConstants.Host_port,
					XmppConstants.HOST_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPConnection(config);
			connection.connect();
			// The listener is added before login, so packets sent right after login are recorded
			// too; a null filter accepts every packet.
			connection.addPacketListener(received::add, null);
			connection.login(user.getUid(), user.getToken(), "peer");
		}

		public String jid() {
			return user.getUid() + "@" + XmppConstants.HOST_NAME;
		}

		/** The first packet received that is a message of this type, waiting for it. */
		public Message message(Message.Type type) throws Exception {
			// find runs again after the wait because the lambda's result is not kept; it returns
			// the first match, which the wait has just seen.
			waitFor(() -> find(type) != null);
			return find(type);
		}

		private Message find(Message.Type type) {
			// Arrival order is kept, so the earliest message of the type wins.
			for (Packet p : received)
				if (p instanceof Message && ((Message) p).getType() == type)
					return (Message) p;
			return null;
		}

		/** Joins the room as an occupant, nick = own uid. */
		public MultiUserChat join(String roomId) throws Exception {
			// The room's address is its id on the 1007. subdomain of the XMPP host name.
			MultiUserChat muc = new MultiUserChat(connection, roomId + "@1007." + XmppConstants.HOST_NAME);
			muc.join(user.getUid());
			return muc;
		}

		/** A text to the room, as MutilChatBottom sends it. */
		public void say(MultiUserChat muc, String text) throws Exception {
			Message m = muc.createMessage();
			// The body is JSON with mt nor, contentType text, the text as content and an empty
			// senderIcon.
			m.setBody(new JSONObject().put("mt", "nor").put("contentType", "text").put("content", text)
					.put("senderIcon", "").toString());
			muc.sendMessage(m);
		}

		public void close() {
			connection.disconnect();
		}
	}
}
