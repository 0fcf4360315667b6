/*
 * Drives the app's private chat screens end to end under Robolectric, against servers that
 * Host.start starts once per class, and each test registers fresh users and signs out afterwards.
 * Peers are second XMPP connections built by ChatFixtures.Peer. A test makes a peer send or
 * receive, then polls with waitFor until the result shows in the app's content provider, its
 * notifications, its views or the packets the peer received. The static helpers text, withText,
 * laidOut, body and chats build message bodies, find views inside list rows and pick chat messages
 * out of a peer's packets, and the tests here share them.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ChatFixtures.register;
import static com.veldetor.yyl.ui.ChatFixtures.signIn;
import static com.veldetor.yyl.ui.ChatFixtures.store;
import static com.veldetor.yyl.ui.ChatFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.util.ReflectionHelpers;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.R;

import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.smack.SmackImpl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The private chat jobs: staying signed in, receiving, the conversation list, chatting. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@After
	public void signOut() throws Exception {
		// Runs after every test so the next one starts with no signed-in user.
		ChatFixtures.signOut();
	}

	/** MainActivity signs the stored user in; the same account signing in elsewhere opens Login. */
	@Test
	public void mainActivitySignsInAndASecondLoginElsewhereOpensLogin() throws Exception {
		UserInfo me = register("me");
		store(me);
		// Binds the services before the activity is built and keeps the XmppClientService, so its
		// authentication can be checked both before and after the second login.
		XmppClientService service = Host.bindServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(service::isAuthenticated);
		// Client-side authentication alone is not waited on: the backend must also list this uid
		// as online before the ping and the second login run.
		waitFor(() -> Backend.online.contains(Integer.valueOf(me.getUid())));
		// the quarter-hour alarm pings the server
		List<Packet> pings = new CopyOnWriteArrayList<Packet>();
		// The listener is added before the broadcast so the alarm's Ping is caught; a
		// copy-on-write list is used because the connection may call the listener on its own
		// thread while waitFor reads the size.
		SmackImpl.mXMPPConnection.addPacketSendingListener(pings::add, new PacketTypeFilter(Ping.class));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.way.xx.PING_ALARM"));
		// Exactly one Ping is expected for the one broadcast.
		waitFor(() -> pings.size() == 1);

		// A second connection signed in as the same user stands for the other device; the app must
		// answer with the toast and a start of Login.
		ChatFixtures.Peer elsewhere = new ChatFixtures.Peer(me);
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> "您的帐号已在其他地方登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent next;
		// Other activity starts may already be queued, so the queue is drained until a Login start
		// turns up or it runs out.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && !Login.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Once pushed out, the service must no longer be authenticated.
		assertTrue(!service.isAuthenticated());
		elsewhere.close();
	}

	/** The body a phone sends for a text (ChatActivity's sendMessageIfNotNull). */
	public static Message text(ChatFixtures.Peer from, String to, String content) throws Exception {
		// The body is a JSON string with mt "nor" and contentType "text"; senderName is "peer"
		// plus the sender's uid, which the conversation list test later matches against row names.
		Message m = new Message(to, Message.Type.chat);
		m.setBody(new JSONObject().put("mt", "nor").put("contentType", "text").put("content", content)
				.put("senderIcon", "http://static.example/img/avatar2.png").put("senderName", "peer" + from.user.getUid())
				.toString());
		// The receipt request asks the receiving client for an acknowledgement, which the next
		// test reads back from the peer.
		m.addExtension(new DeliveryReceiptRequest());
		return m;
	}

	/** A private message is stored unread, acknowledged to its sender, and notified. */
	@Test
	public void aReceivedMessageIsStoredUnreadAcknowledgedAndNotified() throws Exception {
		UserInfo me = register("me");
		signIn(me);
		ChatFixtures.Peer peer = new ChatFixtures.Peer(register("peer"));
		// The recipient JID is the user's uid at the mychat domain.
		peer.connection.sendPacket(text(peer, me.getUid() + "@mychat", "你好"));

		// The acknowledgement arrives as a normal-type message whose packet ID carries JSON with
		// mt "ack" and whose XML includes the receipts namespace.
		Message ack = peer.message(Message.Type.normal);
		assertTrue(ack.getPacketID().contains("\"mt\":\"ack\""));
		assertTrue(ack.toXML().contains("urn:xmpp:receipts"));
		// The stored row is found by the peer's JID; from_me 0 marks it incoming, and read comes
		// back as the string "0" for unread.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "from_me", "content", "read", "senderName" }, "jid=?", new String[] { peer.jid() }, null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		assertEquals("你好", c.getString(1));
		assertEquals("0", c.getString(2));
		c.close();
		// Exactly one notification is expected for the one message.
		waitFor(() -> shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		peer.close();
	}

	/** The row's view whose text is text, or null. */
	static View withText(View v, String text) {
		// Depth-first search that tests a view before its children and returns the first TextView
		// whose text matches exactly, for example the swipe menu button labelled 置顶 inside a row.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// A view that is neither a match nor a group ends its branch with null.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static ListView laidOut(ListView list) {
		// A ListView creates row views only when measured and laid out, so it gets an exact 480 by
		// 8000 pixel size, tall enough for the few rows here to all be children; callers lay it
		// out again after each data change.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list;
	}

	/** Conversations are listed with their unread mark; swipe pins one to the top and deletes one; a row opens the chat. */
	@Test
	public void theConversationListPinsDeletesAndOpensAChat() throws Exception {
		UserInfo me = register("me");
		signIn(me);
		ChatFixtures.Peer first = new ChatFixtures.Peer(register("first"));
		ChatFixtures.Peer second = new ChatFixtures.Peer(register("second"));
		// Each send is followed by waiting for its acknowledgement, so both conversations are
		// stored before the list screen is built.
		first.connection.sendPacket(text(first, me.getUid() + "@mychat", "第一"));
		first.message(Message.Type.normal);
		second.connection.sendPacket(text(second, me.getUid() + "@mychat", "第二"));
		second.message(Message.Type.normal);

		ChatMessageActivity screen = Robolectric.buildActivity(ChatMessageActivity.class).setup().get();
		// The list is found through the PrivateChat instance held in a static field, not through
		// the screen that setup returned.
		ListView list = (ListView) PrivateChat.privateChat.findViewById(R.id.privatechatListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		laidOut(list);
		// The test does not fix the row order, so it takes whichever conversation sits second and
		// records its name; the last assert accepts either peer.
		View row = list.getChildAt(1);
		String secondName = "peer" + second.user.getUid(), firstName = "peer" + first.user.getUid();
		String rowName = ((TextView) row.findViewById(R.id.username)).getText().toString();
		// Both messages are unread, so the row shows its unread mark.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mark_unread).getVisibility());
		// Pinning row 1 must move its conversation to row 0; the list is laid out again inside the
		// wait so the new children can be seen.
		withText(row, "置顶").performClick();
		waitFor(() -> rowName.equals(((TextView) laidOut(list).getChildAt(0).findViewById(R.id.username)).getText().toString()));

		// Deleting the row now at index 1, the unpinned one, leaves a single conversation, the
		// pinned one.
		withText(laidOut(list).getChildAt(1), "删除").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(laidOut(list).getChildAt(0), 0, 0);
		// The start may be recorded on either the screen or the PrivateChat activity, so both are
		// checked.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		if (chat == null)
			chat = shadowOf(PrivateChat.privateChat).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat that opens is the pinned conversation, whose name arrives in the name extra.
		assertEquals(rowName, chat.getStringExtra("name"));
		assertTrue(rowName.equals(secondName) || rowName.equals(firstName));
		first.close();
		second.close();
	}

	/** The index-th private message the peer got, as its body JSON. */
	static JSONObject body(ChatFixtures.Peer peer, int index) throws Exception {
		// Waits until at least index plus one chat messages have arrived, so index 0 is the first
		// message the app sent to this peer.
		waitFor(() -> chats(peer).size() > index);
		return new JSONObject(chats(peer).get(index).getBody());
	}

	static java.util.List<Message> chats(ChatFixtures.Peer peer) {
		java.util.List<Message> l = new java.util.ArrayList<Message>();
		// Only chat-type messages are kept, so acknowledgements and other packets don't shift the
		// indices that body uses.
		for (org.jivesoftware.smack.packet.Packet p : peer.received)
			if (p instanceof Message && ((Message) p).getType() == Message.Type.chat)
				l.add((Message) p);
		return l;
	}

	/** From a conversation the user sends text with an emoji, a picture, a voice message and a topic; a voice message let go over the cancel button is not sent. */
	@Test
	public void aChatSendsTextPictureVoiceAndTopic() throws Exception {
		UserInfo me = register("me");
		signIn(me);
		ChatFixtures.Peer peer = new ChatFixtures.Peer(register("peer"));
		// The intent carries the peer's uid, name and an empty head, the extras ChatActivity is
		// opened with.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		open.putExtra("uid", peer.user.getUid());
		open.putExtra("name", peer.user.getUserName());
		open.putExtra("head", "");
		// shown on a device, its window gets the focus, on which it binds the service
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().windowFocusChanged(true).get();
		ChatFixtures.idle(300);

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("晚上好[微笑]");
		chat.findViewById(R.id.btn_send).performClick();
		JSONObject text = body(peer, 0);
		assertEquals("text", text.getString("contentType"));
		assertEquals(me.getUserName(), text.getString("senderName"));
		// After the text, exactly one outgoing row must be stored for this peer.
		Cursor mine = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "content" }, "jid=? and from_me=1", new String[] { peer.jid() }, null);
		assertEquals(1, mine.getCount());
		mine.close();

		chat.findViewById(R.id.btn_take_picture).performClick();
		// The picture button opens the picker with type 7; the picker's answer, with result code
		// 11 and a paths extra, leads on to a crop activity.
		Intent wall = shadowOf(chat).getNextStartedActivity();
		assertEquals(7, wall.getIntExtra("type", 0));
		// The picker result names a small file written to the cache directory.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		java.nio.file.Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(chat).receiveResult(wall, 11, new Intent().putExtra("paths", picked.getPath()));
		Intent crop = shadowOf(chat).getNextStartedActivity();
		// The crop result carries a 100 by 100 bitmap in its data extra, and the content then sent
		// to the peer is a path starting with /files/.
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		JSONObject pic = body(peer, 1);
		assertEquals("pic", pic.getString("contentType"));
		assertTrue(pic.getString("content").startsWith("/files/"));
		// The two outgoing rows, the text and the picture, must have different pid values.
		Cursor ids = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "pid" }, "jid=? and from_me=1", new String[] { peer.jid() }, null);
		ids.moveToFirst();
		String firstId = ids.getString(0);
		ids.moveToNext();
		assertTrue(firstId, !firstId.equals(ids.getString(0)));
		ids.close();

		// External storage is reported as mounted before voice mode is used.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.btn_voice).performClick();
		ChatFixtures.idle(200);
		View record = chat.findViewById(R.id.btn_record);
		// Pressing the record button starts recording; the clip file the activity chose is read
		// from its soundFile field and given content before release.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ChatFixtures.idle(2300);
		File sound = ReflectionHelpers.getField(chat, "soundFile");
		java.nio.file.Files.write(sound.toPath(), new byte[] { '#', '!', 'A', 'M', 'R' });
		// Released 2300 ms after the press, the clip is sent with voiceLength 2.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2300, MotionEvent.ACTION_UP, 10, 10, 0));
		JSONObject voice = body(peer, 2);
		assertEquals("voice", voice.getString("contentType"));
		assertEquals(2, voice.getInt("voiceLength"));
		// a clip let go over the cancel button the press showed is not sent
		View cancel = chat.findViewById(R.id.btn_record_delect);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ChatFixtures.idle(2300);
		java.nio.file.Files.write(((File) ReflectionHelpers.getField(chat, "soundFile")).toPath(), new byte[] { '#', '!', 'A', 'M', 'R' });
		// The release point is the centre of the cancel button, given relative to the record
		// button, because touch coordinates are in the receiving view's frame; afterwards the peer
		// must still hold only 3 chat messages.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 5300, MotionEvent.ACTION_UP, cancel.getX() + cancel.getWidth() / 2 - record.getX(),
				cancel.getY() + cancel.getHeight() / 2 - record.getY(), 0));
		// Idles long enough that a sent clip would have arrived before the count is checked.
		ChatFixtures.idle(2000);
		assertEquals(3, chats(peer).size());

		chat.findViewById(R.id.btn_action).performClick();
		Intent searchIntent = shadowOf(chat).getNextStartedActivity();
		// The intent the chat started builds a SearchTopicActivity, whose result is then handed
		// back to the chat by hand.
		SearchTopicActivity search = Robolectric.buildActivity(SearchTopicActivity.class, searchIntent).setup().get();
		ListView topics = ((com.veldetor.yyl.refreshview.PullToRefreshListView) search.findViewById(R.id.fansteamListView)).getRefreshableView();
		// Waits for at least one data row besides the header and footer views, then clicks the
		// first one.
		waitFor(() -> laidOut(topics).getChildCount() > topics.getHeaderViewsCount() + topics.getFooterViewsCount());
		topics.getChildAt(topics.getHeaderViewsCount()).performClick();
		// The search's result code and intent are delivered to the chat as the answer to its
		// search request.
		shadowOf(chat).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		JSONObject topic = body(peer, 3);
		// A topic goes out with mt "sp", and its content is itself a JSON string with an intro
		// field.
		assertEquals("sp", topic.getString("mt"));
		assertTrue(new JSONObject(topic.getString("content")).has("intro"));
		peer.close();
	}

	/** Someone names the user in a topic, replies to the user's topic and likes it: the three marks are set. */
	@Test
	public void mentionsRepliesAndLikesMarkTheAlerts() throws Exception {
		UserInfo me = register("me");
		signIn(me);
		Context app = RuntimeEnvironment.getApplication();
		// submitTopic returns an array whose first object holds the new topic's id; the user posts
		// this topic to circle 101.
		int mine = new JSONObject(DataPost.submitTopic(app, 101, 4, "我的帖子", new JSONObject().put("text", "看剧"), 1)
				.getJSONObject(0).toString()).getInt("id");
		UserInfo other = register("fan");

		// Each post is followed by a wait for its own mark, so every mark is tied to one action:
		// naming the user with @ in a topic, replying to the user's topic, and liking it with type
		// 1.
		ChatFixtures.post(other, "submitTopic", new JSONObject().put("circleId", 101).put("title", "t")
				.put("content", new JSONObject().put("text", "@" + me.getUserName() + " 一起看")).put("model", 1));
		waitFor(() -> SharedPreferencesUtil.getMark_aboutme(app));
		ChatFixtures.post(other, "replyTopic", new JSONObject().put("topicId", mine)
				.put("content", new JSONObject().put("text", "同感")));
		waitFor(() -> SharedPreferencesUtil.getMark_comment(app));
		ChatFixtures.post(other, "topicLike", new JSONObject().put("topicId", mine).put("type", 1));
		waitFor(() -> SharedPreferencesUtil.getMark_praise(app));
	}
}
