/*
 * Robolectric tests that drive the fan-group screens end to end against the backend that
 * Host.start brings up once for the class. Each test registers new users through ChatFixtures,
 * creates a room, and opens a ChatFixtures.Peer as a second client whose received packets stand
 * for what another phone would see. It then signs the app user in, builds each screen from the
 * intent the previous screen started, and checks toasts, list rows, peer packets and Backend
 * state. Results that arrive through the network are passed to waitFor as conditions instead of
 * being asserted at once. The static helpers (row, enter, page, post, details and the packet
 * finders) are shared by the tests.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ChatFixtures.register;
import static com.veldetor.yyl.ui.ChatFixtures.room;
import static com.veldetor.yyl.ui.ChatFixtures.signIn;
import static com.veldetor.yyl.ui.ChatFixtures.waitFor;
import static com.veldetor.yyl.ui.PrivateChatJobsTest.laidOut;
import static com.veldetor.yyl.ui.PrivateChatJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.veldetor.yyl.refreshview.PullToRefreshListView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.google.gson.JsonObject;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.provider.AdApplyData;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The fan-group jobs: the lists, entering, chatting, notices, members, applications, invitations, details, creation. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@After
	public void signOut() throws Exception {
		ChatFixtures.signOut();
	}

	/** The row of the list whose teamname is name (in a swipe list: the row's own view, under the menu). */
	static View row(ListView list, String name) throws Exception {
		// Waits until the text shows somewhere in the laid-out list, then searches only the
		// attached children. A row scrolled out of view is therefore not found.
		waitFor(() -> withText(laidOut(list), name) != null);
		// For a SwipeMenuLayout child, its content view is returned, so later findViewById and
		// click calls reach the row's own widgets and not the wrapper that also holds the swipe
		// menu.
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), name) != null)
				return list.getChildAt(i) instanceof SwipeMenuLayout ? ((SwipeMenuLayout) list.getChildAt(i)).getContentView()
						: list.getChildAt(i);
		// Reached only when the text matched during the wait but no current child holds it.
		return null;
	}

	/** The circle's page of fan groups, as CircleTeamActivity opens it. */
	static FansTeamListActivity circleGroups() {
		// Circle id 101 is also the circle that the creation test posts its topic to and later
		// checks on the new room, so these values must stay equal.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FansTeamListActivity.class).putExtra("circleId", 101);
		// setup() takes the activity through create, start and resume, so its list loading has
		// begun when this returns.
		return Robolectric.buildActivity(FansTeamListActivity.class, open).setup().get();
	}

	/** A circle's fan groups are listed; the user applies to join one, its owner gets the application. */
	@Test
	public void aCirclesGroupsAreListedAndTheUserAppliesToJoinOne() throws Exception {
		UserInfo owner = register("owner");
		// Adding the owner's uid ties the group name to this test's owner, so row() finds this
		// group and not a group left by another test on the shared backend.
		String name = "申请群" + owner.getUid();
		String id = room(owner, name);
		// The owner's peer is opened before the application is sent, because application() only
		// scans packets this peer has received.
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		UserInfo me = register("me");
		signIn(me);

		FansTeamListActivity screen = circleGroups();
		ListView list = (ListView) screen.findViewById(R.id.fansteamListView);
		// The state view in the row opens the apply dialog, and getLatestDialog returns that
		// dialog for filling in.
		row(list, name).findViewById(R.id.state).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.apply_reason)).setText("我是剧迷 <3 & 天天追");
		dialog.findViewById(R.id.righttitle).performClick();
		assertEquals("加入房间申请已发出", ShadowToast.getTextOfLatestToast());

		waitFor(() -> application(ownerPhone) != null);
		// The reason contains <, & and non-ASCII text, so the equality checks below prove that
		// characters special to XML reach the owner unchanged.
		JSONObject app = new JSONObject(application(ownerPhone).getData());
		assertEquals(me.getUid(), app.getString("uid"));
		assertEquals("我是剧迷 <3 & 天天追", app.getString("reasons"));
		assertEquals("member", app.getString("role"));
		// The Backend keeps uids as Integers, so the string uid is converted before the contains
		// check.
		waitFor(() -> Backend.room(id).applicants.contains(Integer.valueOf(me.getUid())));
		ownerPhone.close();
	}

	/**
	 * Returns the first AdApplyData the peer got, or null. Packets of other types are skipped, and
	 * later applications are ignored.
	 */
	static AdApplyData application(ChatFixtures.Peer peer) {
		for (Packet p : peer.received)
			if (p instanceof AdApplyData)
				return (AdApplyData) p;
		return null;
	}

	/** A member enters the group from the circle's list: joined, members listed, earlier posts synced. */
	@Test
	public void aMemberEntersTheGroupWithItsMembersAndHistory() throws Exception {
		UserInfo owner = register("owner");
		UserInfo me = register("me");
		String name = "进群" + owner.getUid();
		String id = room(owner, name, me);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		// The owner joins and posts two messages before the app user signs in, so these messages
		// can only reach the screen as history synced on entering.
		MultiUserChat muc = ownerPhone.join(id);
		ownerPhone.say(muc, "欢迎一");
		ownerPhone.say(muc, "欢迎二");
		signIn(me);

		FansTeamListActivity screen = circleGroups();
		row((ListView) screen.findViewById(R.id.fansteamListView), name).performClick();
		Intent enter = shadowOf(screen).getNextStartedActivity();
		// The row click starts the group screen with the room id and this suffix as its data, the
		// same address the IQs below are sent to.
		assertEquals(id + "@1007.mychat", enter.getDataString());
		// Robolectric records started intents without launching them, so the group screen is built
		// by hand from the recorded intent.
		MutilchatActivity group = Robolectric.buildActivity(MutilchatActivity.class, enter).setup().get();

		// The room was made with the owner and me, so the member label must read 2.
		waitFor(() -> "成员(2)".equals(((TextView) group.findViewById(R.id.teammeber)).getText().toString()));
		ListView hosts = (ListView) group.findViewById(R.id.hostchatListView);
		// Two rows match the two messages posted before entering, and the later of them must be
		// visible.
		waitFor(() -> hosts.getAdapter() != null && hosts.getAdapter().getCount() == 2);
		assertTrue(withText(laidOut(hosts), "欢迎二") != null);
		ownerPhone.close();
	}

	/** The signed-in member enters the group from the circle's list. */
	static MutilchatActivity enter(String name) throws Exception {
		FansTeamListActivity screen = circleGroups();
		row((ListView) screen.findViewById(R.id.fansteamListView), name).performClick();
		// The group screen is built from the intent that the row click recorded, as in the test
		// above.
		MutilchatActivity group = Robolectric.buildActivity(MutilchatActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		// Only the label prefix is awaited, because the rooms of the calling tests differ in size.
		waitFor(() -> ((TextView) group.findViewById(R.id.teammeber)).getText().toString().startsWith("成员("));
		// Robolectric answers getParent() from its shadow: the pages' parent, as LocalActivityManager sets it on a device
		for (String page : new String[] { "A", "B", "C", "D" })
			shadowOf(page(group, page)).setParent(group);
		return group;
	}

	/** A page of the group screen: "A" chat, "B" @ me, "C" notices, "D" members. */
	static Activity page(MutilchatActivity group, String id) {
		// Reads the screen's private field "manager" by reflection.
		// LocalActivityManager.getActivity returns null for an id that has not been started.
		return ((android.app.LocalActivityManager) org.robolectric.util.ReflectionHelpers.getField(group, "manager")).getActivity(id);
	}

	/** The bodies of the room's messages the peer got, as JSON. */
	static java.util.List<JSONObject> posts(ChatFixtures.Peer peer) throws Exception {
		// Rebuilt from the full received list on every call, so the result grows as packets
		// arrive. Only groupchat messages count, and each body is parsed as JSON.
		java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
		for (Packet p : peer.received)
			if (p instanceof Message && ((Message) p).getType() == Message.Type.groupchat)
				l.add(new JSONObject(((Message) p).getBody()));
		return l;
	}

	static JSONObject post(ChatFixtures.Peer peer, int index) throws Exception {
		// index counts arrival order from 0. For example, post(peer, 2) waits until at least three
		// group messages have come.
		waitFor(() -> posts(peer).size() > index);
		return posts(peer).get(index);
	}

	/** In the group the user sends text, answers a member with @, sends a picture; a member's @ is listed under 提到我. */
	@Test
	public void inTheGroupTheUserPostsTextAtAndPictureAndSeesAtMe() throws Exception {
		UserInfo owner = register("owner"), fan = register("fan"), me = register("me");
		String name = "聊天群" + owner.getUid();
		String id = room(owner, name, fan, me);
		ChatFixtures.Peer fanPhone = new ChatFixtures.Peer(fan);
		MultiUserChat muc = fanPhone.join(id);
		signIn(me);
		MutilchatActivity group = enter(name);
		// The chat page exposes its instance through this static field, and the test drives the
		// input bar through it.
		MutilChatBottom bottom = MutilChatBottom.mutilChatBottom;

		((EditText) bottom.findViewById(R.id.et_sendmessage)).setText("大家好");
		bottom.findViewById(R.id.btn_send).performClick();
		// The fan's first group message is the app user's text, so it sits at index 0.
		assertEquals("大家好", post(fanPhone, 0).getString("content"));

		// The room also reflects this message back to the fan's own client, so it becomes the
		// fan's index 1. This is why the @ reply below is read at index 2.
		fanPhone.say(muc, "你好呀");
		ListView mine = ((PullToRefreshListView) bottom.findViewById(R.id.mpullToRefreshListView)).getRefreshableView();
		View fanRow = row(mine, "你好呀");
		// The sender's name is awaited separately, because the row can show the text before the
		// name.
		waitFor(() -> withText(laidOut(mine), fan.getUserName()) != null);
		// A long press on the member's avatar starts an @ reply to that member, and the typed text
		// is appended after it.
		fanRow.findViewById(R.id.icon).performLongClick();
		EditText edit = (EditText) bottom.findViewById(R.id.et_sendmessage);
		edit.append("一起看");
		bottom.findViewById(R.id.btn_send).performClick();
		// The @ target travels in atid and mt, while content holds only the appended text.
		JSONObject at = post(fanPhone, 2);
		assertEquals("@", at.getString("mt"));
		assertEquals(fan.getUid(), at.getString("atid"));
		assertEquals("一起看", at.getString("content"));

		Message atMe = muc.createMessage();
		// The body is built with the keys the app reads from a group message. atid is my uid, so
		// the message counts as mentioning me.
		atMe.setBody(new JSONObject().put("mt", "@").put("atid", me.getUid()).put("contentType", "text").put("content", "看这里")
				.put("senderIcon", "").put("voiceLength", "0").put("receiverName", "@" + me.getUserName() + ": ").toString());
		muc.sendMessage(atMe);
		// This button switches the group screen to page B, where the mentions are listed.
		group.findViewById(R.id.callmechat).performClick();
		ListView atList = (ListView) page(group, "B").findViewById(R.id.mutcallmeList);
		waitFor(() -> atList.getAdapter() != null && atList.getAdapter().getCount() == 1);

		bottom.findViewById(R.id.btn_more).performClick();
		bottom.findViewById(R.id.btn_take_picture).performClick();
		// The picture button starts a picker, which is expected to carry type 8.
		Intent wall = shadowOf(group).getNextStartedActivity();
		assertEquals(8, wall.getIntExtra("type", 0));
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
		FileOutputStream out = new FileOutputStream(picked);
		// A real 200×100 PNG is written, so the app has a decodable image to send.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picker's answer is simulated with result code 11 and the file path under paths, the
		// form the app reads back.
		shadowOf(group).receiveResult(wall, 11, new Intent().putExtra("paths", picked.getPath()));
		// Index 4 follows the fan's stream: 0 my text, 1 the fan's reflected text, 2 my @ reply, 3
		// the fan's reflected mention, 4 the picture.
		JSONObject pic = post(fanPhone, 4);
		assertEquals("pic", pic.getString("contentType"));
		// The sent content is the path of the uploaded file and not the local file path.
		assertTrue(pic.getString("content").startsWith("/files/"));
		fanPhone.close();
	}

	/** The owner picks a topic as the group's notice: it is posted, kept by the server and listed under 公告. */
	@Test
	public void theOwnerPostsATopicAsTheGroupsNotice() throws Exception {
		UserInfo me = register("me"), fan = register("fan");
		String name = "公告群" + me.getUid();
		String id = room(me, name, fan);
		ChatFixtures.Peer fanPhone = new ChatFixtures.Peer(fan);
		fanPhone.join(id);
		signIn(me);
		MutilchatActivity group = enter(name);
		MutilChatBottom bottom = MutilChatBottom.mutilChatBottom;

		bottom.findViewById(R.id.btn_more).performClick();
		bottom.findViewById(R.id.btn_shaitie).performClick();
		// The topic search screen started by the button is built from its recorded intent.
		Intent searchIntent = shadowOf(group).getNextStartedActivity();
		SearchTopicActivity search = Robolectric.buildActivity(SearchTopicActivity.class, searchIntent).setup().get();
		ListView topics = ((PullToRefreshListView) search.findViewById(R.id.fansteamListView)).getRefreshableView();
		// More children than headers and footers means at least one topic row is laid out. The
		// click then goes to the first such row.
		waitFor(() -> laidOut(topics).getChildCount() > topics.getHeaderViewsCount() + topics.getFooterViewsCount());
		topics.getChildAt(topics.getHeaderViewsCount()).performClick();
		PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.btn1).performClick();
		// Robolectric does not hand the search screen's result back by itself, so its recorded
		// result code and intent are passed to the group screen by hand.
		shadowOf(group).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		// The notice arrives at the fan as a group message whose mt is sp.
		assertEquals("sp", post(fanPhone, 0).getString("mt"));
		ListView notices = (ListView) page(group, "C").findViewById(R.id.mutnoticeList);
		ChatFixtures.idle(3500);
		waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1);
		fanPhone.close();
	}

	/** A host opens the group's details and its member management and mutes a fan. */
	@Test
	public void aHostMutesAFanFromTheGroupsMemberManagement() throws Exception {
		UserInfo owner = register("owner"), fan = register("fan"), me = register("me"), later = register("later");
		String name = "管理群" + owner.getUid();
		String id = room(owner, name, fan, me, later);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner), fanPhone = new ChatFixtures.Peer(fan);
		ownerPhone.join(id);
		fanPhone.join(id);
		IQ host = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"muc#admin\"><item userId=\"" + me.getUid() + "\" affiliation=\"admin\"/></query>";
			}
		};
		host.setTo(id + "@1007.mychat");
		host.setType(IQ.Type.SET);
		ownerPhone.connection.sendPacket(host);
		signIn(me);
		MutilchatActivity group = enter(name);

		group.findViewById(R.id.detailone).performClick();
		GroupDetailActivity details = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(group).getNextStartedActivity()).setup().get();
		// Owner, fan, me and later make four members.
		assertEquals("群成员(4)", ((TextView) details.findViewById(R.id.menmbercount)).getText().toString());
		assertEquals("群主:" + owner.getUserName(), ((TextView) details.findViewById(R.id.assess_number_5)).getText().toString());
		details.findViewById(R.id.circle_recommend_layout).performClick();
		MucMemberActivity members = Robolectric.buildActivity(MucMemberActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView list = (ListView) members.findViewById(R.id.mucmemberListView);
		View fanRow = row(list, fan.getUserName());
		// The row's set button opens a popup, and its second button mutes the fan.
		fanRow.findViewById(R.id.set).performClick();
		PopupWindow deal = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		deal.getContentView().findViewById(R.id.btn2).performClick();

		assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
		// The mute must also reach the fan's client as a presence that makes the fan a visitor.
		waitFor(() -> mutedPresence(fanPhone, fan) != null);
		// The row is looked up again, so the check reads the list as it is after the mute.
		assertTrue(withText(row(list, fan.getUserName()), "已禁言") != null);
		ownerPhone.close();
		fanPhone.close();
	}

	/** The muc#user presence telling that uid is now a visitor, or null. */
	static Presence mutedPresence(ChatFixtures.Peer peer, UserInfo who) {
		for (Packet p : peer.received)
			if (p instanceof Presence) {
				// Only the muc#user extension carries the item's jid and role.
				MUCUser x = (MUCUser) p.getExtension("x", "http://jabber.org/protocol/muc#user");
				// Matching on the uid followed by "@" keeps uid 12 from matching a jid that starts
				// with 123.
				if (x != null && x.getItem() != null && x.getItem().getJid() != null
						&& x.getItem().getJid().startsWith(who.getUid() + "@") && "visitor".equals(x.getItem().getRole()))
					return (Presence) p;
			}
		return null;
	}

	/** The owner scrolls down the member management: the fans' rows, reusing the owner's own row, can be managed. */
	@Test
	public void theOwnerScrollsDownTheMembersAndCanManageEveryFan() throws Exception {
		UserInfo me = register("owner");
		// Eight fans plus the owner give nine rows, enough that the list must recycle views as it
		// scrolls.
		UserInfo[] fans = new UserInfo[8];
		for (int i = 0; i < fans.length; i++)
			fans[i] = register("fan");
		String name = "成员群" + me.getUid();
		room(me, name, fans);
		signIn(me);
		GroupDetailActivity details = details(name);
		details.findViewById(R.id.circle_recommend_layout).performClick();
		MucMemberActivity members = Robolectric.buildActivity(MucMemberActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView list = (ListView) members.findViewById(R.id.mucmemberListView);
		// At least three children are awaited, so that getChildAt(1) exists before the scroll.
		waitFor(() -> list.getChildCount() > 2);
		// The first row is the owner's own, and it offers no management button.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.set).getVisibility());

		// Scrolling by the second row's top moves the owner's row off screen, so its view can be
		// reused for a fan. Every row then on screen must show the button, including the reused
		// one.
		list.scrollListBy(list.getChildAt(1).getTop());
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.set).getVisibility());
	}

	/** A fan in the group applies to become its host; the owner gets the application. */
	@Test
	public void aFanAppliesToBecomeHost() throws Exception {
		UserInfo owner = register("owner"), me = register("me");
		String name = "主持群" + owner.getUid();
		room(owner, name, me);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		signIn(me);
		enter(name);
		MutilChatBottom bottom = MutilChatBottom.mutilChatBottom;

		bottom.findViewById(R.id.btn_more).performClick();
		bottom.findViewById(R.id.btn_applymanager).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.apply_reason)).setText("天天在线");
		dialog.findViewById(R.id.righttitle).performClick();
		assertEquals("申请已发出", ShadowToast.getTextOfLatestToast());
		waitFor(() -> application(ownerPhone) != null);
		JSONObject app = new JSONObject(application(ownerPhone).getData());
		// A host application is sent as the same packet type as a join application, but with role
		// admin.
		assertEquals("admin", app.getString("role"));
		// endsWith is used because the app may put text before the typed reason.
		assertTrue(app.getString("reasons").endsWith("天天在线"));
		ownerPhone.close();
	}

	/** From a circle's fan groups the user creates one: the conditions shown, an icon uploaded, the group made. */
	@Test
	public void theUserCreatesAFanGroupFromTheCircle() throws Exception {
		UserInfo me = register("me");
		signIn(me);
		// A topic is first posted in circle 101 as this user, before the fan-group list is opened.
		ChatFixtures.post(me, "submitTopic", new JSONObject().put("circleId", 101).put("title", "t")
				.put("content", new JSONObject().put("text", "第一帖")).put("model", 1));
		FansTeamListActivity list = circleGroups();
		ChatFixtures.idle(300);
		list.findViewById(R.id.righttitle).performClick();
		CreateFansTeamActivity create = Robolectric.buildActivity(CreateFansTeamActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The creation conditions are filled in from a server reply, so non-empty tip text shows
		// that the reply arrived.
		waitFor(() -> ((TextView) create.findViewById(R.id.roomteam_tip1)).getText().length() > 0);

		create.findViewById(R.id.roomteam_icon).performClick();
		Intent wall = shadowOf(create).getNextStartedActivity();
		// Tapping the icon opens the picker with type 6.
		assertEquals(6, wall.getIntExtra("type", 0));
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.jpg");
		java.nio.file.Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		// The picker's result is answered as in the chat test, with result code 11 and the path
		// under paths.
		shadowOf(create).receiveResult(wall, 11, new Intent().putExtra("paths", picked.getPath()));
		// The picker result makes the screen start another activity, which is answered with
		// RESULT_OK and a 100×100 bitmap under data.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		ChatFixtures.idle(1000);
		String name = "新群" + me.getUid();
		((TextView) create.findViewById(R.id.roomteam_name)).setText(name);
		((TextView) create.findViewById(R.id.roomteam_desc)).setText("一起追剧");
		create.findViewById(R.id.roomteam_submit).performClick();

		waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		Backend.Room made = null;
		// Every room is scanned for this name, and the last match is kept.
		for (Backend.Room r : Backend.rooms())
			if (name.equals(r.name))
				made = r;
		assertEquals(Integer.parseInt(me.getUid()), made.createrUid);
		assertEquals(101, made.circleId);
		// The room's picture must be an address from the file download service, which shows the
		// icon was uploaded.
		assertTrue(made.logPic.startsWith("http://download.example/files/"));
		assertTrue(create.isFinishing());
	}

	/** A group the user got messages in is listed under 粉丝团 with its name and last message; its row enters it. */
	@Test
	public void myFanGroupsListTheGroupWithItsLastMessageAndEnterIt() throws Exception {
		UserInfo owner = register("owner"), me = register("me");
		String name = "我的群" + owner.getUid();
		String id = room(owner, name, me);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		MultiUserChat muc = ownerPhone.join(id);
		signIn(me);
		enter(name);
		ownerPhone.say(muc, "今晚见");
		waitFor(() -> {
			// The group chat record provider must hold exactly one row for this jid and name,
			// which shows that the arriving message stored the group under its name. The cursor is
			// closed before the result is returned.
			android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
					com.veldetor.yyl.db.GroupChatRecordProvider.CONTENT_URI, null, "jid=? and name=?", new String[] { id, name }, null);
			boolean named = c.getCount() == 1;
			c.close();
			return named;
		});

		ChatMessageActivity messages = Robolectric.buildActivity(ChatMessageActivity.class).setup().get();
		messages.findViewById(R.id.callmechat).performClick();
		// The group list is reached through the static instance that the tab sets up once opened.
		ListView groups = (ListView) FansTeamActivity_new.fansTeamActivity.findViewById(R.id.fansteamListView);
		View mine = row(groups, name);
		assertTrue(withText(mine, "今晚见") != null);
		// The item click is given the found row, and it must start the group screen with the
		// room's address.
		groups.performItemClick(mine, 0, 0);
		Intent enter = shadowOf(FansTeamActivity_new.fansTeamActivity).getNextStartedActivity();
		assertEquals(id + "@1007.mychat", enter.getDataString());
		ownerPhone.close();
	}

	/** From the group's details the user invites a followed friend; the friend accepts and the notice says so. */
	@Test
	public void aMemberInvitesAFriendWhoAccepts() throws Exception {
		UserInfo owner = register("owner"), me = register("me"), friend = register("friend");
		String name = "邀请群" + owner.getUid();
		String id = room(owner, name, me);
		ChatFixtures.Peer friendPhone = new ChatFixtures.Peer(friend);
		signIn(me);
		// The app user follows the friend first, so the friend appears among those the invite page
		// offers.
		DataPost.memberFollow(RuntimeEnvironment.getApplication(), Integer.parseInt(friend.getUid()), 1);
		MutilchatActivity group = enter(name);
		group.findViewById(R.id.detailone).performClick();
		GroupDetailActivity details = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(group).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.invitation).performClick();
		MucInvitationActivity invite = Robolectric.buildActivity(MucInvitationActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView friends = ((PullToRefreshListView) invite.findViewById(R.id.mucmemberListView)).getRefreshableView();
		View row = row(friends, friend.getUserName());
		withText(row, "邀请").performClick();
		// The row is looked up again after the click, so the check reads the view the list shows
		// now.
		assertTrue(withText(row(friends, friend.getUserName()), "已邀请") != null);

		waitFor(() -> invitation(friendPhone) != null);
		JSONObject got = new JSONObject(invitation(friendPhone).getData());
		assertEquals(me.getUserName(), got.getJSONObject("info").getString("inviter_name"));
		IQ accept = new IQ() {
			@Override
			public String getChildElementXML() {
				try {
					// The friend's answer echoes the invitation's id with agree set to 1.
					// getChildElementXML cannot throw a checked exception, so the JSONException is
					// wrapped.
					return "<query xmlns=\"muc#invite\">" + new JSONObject().put("id", got.getJSONObject("info").getString("id"))
							.put("agree", "1").put("invitee_name", friend.getUserName()) + "</query>";
				} catch (org.json.JSONException e) {
					throw new RuntimeException(e);
				}
			}
		};
		accept.setTo(id + "@1007.mychat");
		// The answer is sent as a RESULT IQ to the room's address.
		accept.setType(IQ.Type.RESULT);
		friendPhone.connection.sendPacket(accept);
		// Acceptance is shown on the server by the friend being added to the room's members.
		waitFor(() -> Backend.room(id).members.contains(Integer.valueOf(friend.getUid())));

		NotifyActivity notices = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notifylist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The expected notice text must match exactly, including the two spaces on each side of
		// the group name.
		assertTrue(withText(laidOut(list), "【" + friend.getUserName() + "】已同意你  " + name + "  的加入邀请") != null);
		friendPhone.close();
	}

	/**
	 * Returns the first invitation IQ the peer got, or null.
	 */
	static com.veldetor.yyl.xmpp.provider.ChatRoomInvititationIQ invitation(ChatFixtures.Peer peer) {
		for (Packet p : peer.received)
			if (p instanceof com.veldetor.yyl.xmpp.provider.ChatRoomInvititationIQ)
				return (com.veldetor.yyl.xmpp.provider.ChatRoomInvititationIQ) p;
		return null;
	}

	/** The details of the group the signed-in user is in, opened from the group screen. */
	static GroupDetailActivity details(String name) throws Exception {
		MutilchatActivity group = enter(name);
		group.findViewById(R.id.detailone).performClick();
		GroupDetailActivity details = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(group).getNextStartedActivity()).setup().get();
		// The short idle lets the details screen's requests settle before callers check it.
		ChatFixtures.idle(200);
		return details;
	}

	/** A member reports the group and leaves it from its details. */
	@Test
	public void aMemberReportsAndLeavesTheGroup() throws Exception {
		UserInfo owner = register("owner"), me = register("me");
		String name = "退出群" + owner.getUid();
		String id = room(owner, name, me);
		signIn(me);
		GroupDetailActivity details = details(name);
		assertEquals(View.GONE, details.findViewById(R.id.dissolvechatroom).getVisibility());

		details.findViewById(R.id.report).performClick();
		Intent report = shadowOf(details).getNextStartedActivity();
		assertEquals(WebCommon.class.getName(), report.getComponent().getClassName());
		// the server's report page of this group: a reason, sent as its form does, is kept for the group
		URL page = new URL(report.getStringExtra("type"));
		// The \A delimiter makes Scanner return the whole stream as one token.
		String form = new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(form, form.contains("name=\"reason\"") && form.contains("action=\"chatroom.html?id=" + id + "\""));
		// The form's relative action is resolved against the page address. Writing to the output
		// stream makes HttpURLConnection send a POST.
		HttpURLConnection send = (HttpURLConnection) new URL(page, "chatroom.html?id=" + id).openConnection();
		send.setDoOutput(true);
		send.getOutputStream().write(("reason=" + URLEncoder.encode("广告", "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, send.getResponseCode());
		synchronized (Backend.class) {
			// The newest report must be the one just sent, holding this room and the reason.
			JsonObject sent = Backend.reports.get(Backend.reports.size() - 1);
			assertEquals(id + " 广告", sent.get("room").getAsString() + " " + sent.get("reason").getAsString());
		}
		details.findViewById(R.id.exitchatroom).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !Backend.room(id).members.contains(Integer.valueOf(me.getUid())));
	}

	/** The owner dissolves the group from its details. */
	@Test
	public void theOwnerDissolvesTheGroup() throws Exception {
		UserInfo me = register("owner");
		String name = "解散群" + me.getUid();
		String id = room(me, name);
		signIn(me);
		GroupDetailActivity details = details(name);
		assertEquals(View.VISIBLE, details.findViewById(R.id.dissolvechatroom).getVisibility());

		details.findViewById(R.id.dissolvechatroom).performClick();
		waitFor(() -> "解散成功".equals(ShadowToast.getTextOfLatestToast()));
		// After dissolving, the Backend no longer knows the room, and the app returns to
		// MainActivity.
		assertEquals(null, Backend.room(id));
		assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	/** Made host by the owner while in the group: told so, and no longer offered to apply for it. */
	@Test
	public void aFanMadeHostInTheGroupIsNoLongerOfferedToApply() throws Exception {
		UserInfo owner = register("hosto"), me = register("host");
		String name = "升级群" + owner.getUid();
		String id = room(owner, name, me);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		signIn(me);
		enter(name);
		MutilChatBottom bottom = MutilChatBottom.mutilChatBottom;
		assertEquals(View.VISIBLE, bottom.findViewById(R.id.btn_applymanager).getVisibility());

		IQ host = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"muc#admin\"><item userId=\"" + me.getUid() + "\" affiliation=\"admin\"/></query>";
			}
		};
		host.setTo(id + "@1007.mychat");
		host.setType(IQ.Type.SET);
		ownerPhone.connection.sendPacket(host);
		waitFor(() -> (me.getUserName() + "被设为主持人").equals(ShadowToast.getTextOfLatestToast()));
		// The button disappears without re-entering the group, so the screen reacts to the
		// promotion as it happens.
		waitFor(() -> bottom.findViewById(R.id.btn_applymanager).getVisibility() == View.GONE);
		ownerPhone.close();
	}
}
