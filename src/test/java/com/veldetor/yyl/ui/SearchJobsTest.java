/*
 * Covers search and social flows against the servers Host starts: global search, follows and fans,
 * picking a topic for a chat, group requests and invitations over XMPP, and tip-offs with photos
 * or a video sent by FTP. Tests create users with the CircleJobsSupport helpers, drive activities
 * and give asynchronous answers time with idle. The static helpers xmpp and send act as a second
 * client of the app's group protocol, while attach and lastTipOff fill a tip-off and read what the
 * server kept. Backend's collections are read inside synchronized (Backend.class), because the
 * server code fills them.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.CircleJobsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.UserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.veldetor.yyl.xmpp.XmppConstants;

import com.veldetor.yyl.xmpp.provider.ChatRoomInvititationIQ;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Ftp;

import com.google.gson.JsonObject;

import java.io.File;

/** Search and people: global search, follows and fans, a topic for a chat, group requests, tip-offs. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	/** The user database outlives a test: each starts and ends with no stored user. */
	@Before
	@After
	public void loggedOut() throws Exception {
		logout();
	}

	@Test
	public void searchFindsCirclesTagsAndPeopleToFollow() throws Exception {
		// nanoTime % 100000 gives a suffix of at most five digits, so names differ between runs.
		UserInfo found = newUser("搜友" + System.nanoTime() % 100000);
		UserInfo me = newUser("搜索者" + System.nanoTime() % 10000);
		// Services are bound only after both users exist, when the searcher is the current user.
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		CircleJobsTest.homePage(main, CircleRecommendActivity.class);
		main.findViewById(R.id.home_search_btn).performClick();
		// its first answers arrive before the pager has made its pages, which then show them
		HomeSearchActivity search = next(main, HomeSearchActivity.class);
		// HomeSearchCircle.text is reached statically; its parent view holds that page's result
		// list.
		ListView circles = (ListView) ((View) HomeSearchCircle.text.getParent()).findViewById(R.id.search_list);
		assertEquals("精彩推荐", HomeSearchCircle.text.getText().toString());
		assertTrue(rowTexts(circles).containsAll(Arrays.asList("都市情感剧", "周末综艺", "明星动态")));
		EditText box = (EditText) search.findViewById(R.id.top_search_edittext);
		box.setText("综艺");
		// Typing starts the search, and idling lets the answer reach the list.
		idle(1000);
		assertEquals("搜索结果", HomeSearchCircle.text.getText().toString());
		// The order of the results matters here, not just their presence.
		assertEquals("[周末综艺, 周末档综艺节目讨论区]", rowTexts(circles).toString());
		tapItem(circles, 0);
		// The first circle opens CircleTeamActivity with detail 201.
		assertEquals(201, started(search, CircleTeamActivity.class).getIntExtra("detail", 0));

		search.findViewById(R.id.search_topic).performClick();
		idle(1000);
		ListView tags = (ListView) ((View) HomeSearchTopic.text.getParent()).findViewById(R.id.search_list);
		// The tag row is chosen by its text, not its position.
		tapItem(tags, rowTexts(tags).indexOf("#周末综艺#"));
		assertEquals("#周末综艺#", started(search, HomeSearchList.class).getStringExtra("detail"));

		search.findViewById(R.id.search_friend).performClick();
		box.setText(found.getUserName());
		idle(1000);
		ListView people = (ListView) ((View) HomeSearchFirends.text.getParent()).findViewById(R.id.search_list);
		// Each row gives the user's name, then the follow button's label.
		assertEquals(Arrays.asList(found.getUserName(), "关注"), rowTexts(people));
		// The row is built from the adapter and its follow button is clicked; the server must then
		// list the found user among the searcher's follows.
		people.getAdapter().getView(0, null, people).findViewById(R.id.join_btn).performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertTrue(Backend.users.get(Integer.parseInt(me.getUid())).follows.contains(Integer.parseInt(found.getUid())));
		}
	}

	@Test
	public void myFansCanBeFollowedBackAndThenShowAmongMyFollows() throws Exception {
		UserInfo me = newUser("被关注" + System.nanoTime() % 10000);
		UserInfo fan = newUser("粉丝" + System.nanoTime() % 10000);
		// The fan, the current user, follows the other user first; then the login switches so that
		// user sees the fan.
		DataPost.memberFollow(RuntimeEnvironment.getApplication(), Integer.parseInt(me.getUid()), 1);
		login(me.getMobile());
		MainActivity main = userCentre();
		main.findViewById(R.id.user_fans).performClick();
		HomeRecommendFriendsActivity fans = next(main, HomeRecommendFriendsActivity.class);
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.centertitle)).getText().toString());
		ListView list = list(fans.findViewById(R.id.pullToRefreshListView));
		assertEquals(fan.getUserName(), rowTexts(list).get(0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn).performClick();
		idle(1000);
		// The row is built again after the click, because only a fresh view shows the
		// followed-back state through its background resource.
		View button = list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn);
		assertEquals(R.drawable.guanzu_3, shadowOf(button.getBackground()).getCreatedFromResId());

		main.findViewById(R.id.user_attention).performClick();
		HomeRecommendFriendsActivity follows = next(main, HomeRecommendFriendsActivity.class);
		assertEquals("关注", ((TextView) follows.findViewById(R.id.centertitle)).getText().toString());
		// Once followed back, the fan tops the follows list too.
		assertEquals(fan.getUserName(), rowTexts(list(follows.findViewById(R.id.pullToRefreshListView))).get(0));
	}

	@Test
	public void aTopicPickedForAChatComesBackWithResult99() throws Exception {
		newUser("聊天选帖" + System.nanoTime() % 10000);
		String text = "发到聊天里" + System.nanoTime() % 100000;
		// The post's text carries a nanoTime suffix, so searching for it must yield exactly one
		// row.
		DataPost.submitTopic(RuntimeEnvironment.getApplication(), 0, 0, "", new JSONObject().put("text", text), 1);
		// as ChatActivity's topic button starts it (startActivityForResult(…, 99), no extras)
		SearchTopicActivity pick = show(SearchTopicActivity.class, null).get();
		ListView list = list(pick.findViewById(R.id.fansteamListView));
		// The list already holds topics before any search is typed.
		assertTrue(rows(list) > 0);
		((EditText) pick.findViewById(R.id.top_search_edittext)).setText(text);
		idle(1000);
		assertEquals("搜索结果", ((TextView) pick.findViewById(R.id.item)).getText().toString());
		assertEquals(1, rows(list));
		// Clicking the row finishes the picker with result 99 and the chosen topic as the "model"
		// extra.
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(99, shadowOf(pick).getResultCode());
		assertEquals(text, ((InvitationInfo) shadowOf(pick).getResultIntent().getSerializableExtra("model")).getContent().getText());
	}

	/** Another user's XMPP client (the app's connection settings), logged in with the user's token. */
	static XMPPConnection xmpp(UserInfo u) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(XmppConstants.HOST_IP, XmppConstants.Host_port,
				XmppConstants.HOST_NAME);
		// TLS is required for the connection.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		// Automatic presence is off, and presence is sent explicitly only after login, so the
		// server sees the client as available only once it is logged in.
		config.setSendPresence(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		// The user's token is the password, and the JSON string is passed as the resource.
		c.login(u.getUid(), u.getToken(), "{\"r\":\"android\",\"v\":\"0\"}");
		c.sendPacket(new Presence(Presence.Type.available));
		return c;
	}

	/** Sends a custom IQ of the app's group protocol to the room 5001. */
	static void send(XMPPConnection c, IQ.Type type, final String ns, final JSONObject data) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				// The JSON is placed as text inside a query element of the given namespace.
				return "<query xmlns=\"" + ns + "\">" + data + "</query>";
			}
		};
		// Every IQ goes to room 5001 on the server named by XmppConstants.HOST_NAME.
		iq.setTo("5001@1007." + XmppConstants.HOST_NAME);
		iq.setType(type);
		c.sendPacket(iq);
	}

	@Test
	public void aJoinRequestShowsInTheNoticesAndTheOwnerAgrees() throws Exception {
		UserInfo applicant = newUser("申请人" + System.nanoTime() % 10000);
		login("13800138001"); // owner of the fan group 5001
		MainActivity main = userCentre();
		// Gives the app's own connection time to log in before the request arrives.
		idle(2000);
		XMPPConnection a = xmpp(applicant);
		// The applicant asks to join as a member, with a name, a uid and a reason, which must then
		// show in the owner's notices.
		send(a, IQ.Type.SET, "muc:role:apply_v2", new JSONObject().put("name", applicant.getUserName())
				.put("uid", applicant.getUid()).put("reasons", "我也是剧迷").put("role", "member"));
		idle(2000);
		main.findViewById(R.id.inform).performClick();
		InformActivity inform = next(main, InformActivity.class);
		inform.findViewById(R.id.flock_inform).performClick();
		NotifyActivity notices = next(inform, NotifyActivity.class);
		idle(500);
		ListView list = (ListView) notices.findViewById(R.id.notifylist);
		assertTrue(rowTexts(list).containsAll(Arrays.asList("【" + applicant.getUserName() + "】申请加入  都市剧粉丝群", "我也是剧迷")));
		list.getAdapter().getView(0, null, list).findViewById(R.id.notifyitem).performClick();
		NotifyReasonActivity reason = next(notices, NotifyReasonActivity.class);
		idle(1000);
		assertEquals("我也是剧迷", ((TextView) reason.findViewById(R.id.notifyreason)).getText().toString());
		reason.findViewById(R.id.notifyagree).performClick();
		idle(1500);
		// The toast text begins with a space.
		assertEquals(" 同意成功", ShadowToast.getTextOfLatestToast().toString());
		synchronized (Backend.class) {
			assertTrue(Backend.room("5001").members.contains(Integer.parseInt(applicant.getUid())));
		}
		a.disconnect();
	}

	@Test
	public void anInvitationShowsInTheNoticesAndARefusalReachesTheInviter() throws Exception {
		UserInfo invitee = newUser("受邀人" + System.nanoTime() % 10000);
		XMPPConnection inviter = xmpp(login("13800138002")); // 追剧达人, a member of the fan group 5001
		// The listener runs on Smack's thread while the test thread reads, hence a thread-safe
		// list.
		final List<String> replies = new CopyOnWriteArrayList<String>();
		// A null filter passes every packet; only invitation IQs are kept.
		inviter.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				if (p instanceof ChatRoomInvititationIQ)
					replies.add(((ChatRoomInvititationIQ) p).getData());
			}
		}, null);
		login(invitee.getMobile());
		MainActivity main = userCentre();
		idle(2000);
		send(inviter, IQ.Type.SET, "muc#invite", new JSONObject().put("inviter_name", "追剧达人").put("invitee_id", invitee.getUid()));
		idle(2000);
		main.findViewById(R.id.inform).performClick();
		InformActivity inform = next(main, InformActivity.class);
		inform.findViewById(R.id.flock_inform).performClick();
		NotifyActivity notices = next(inform, NotifyActivity.class);
		idle(500);
		ListView list = (ListView) notices.findViewById(R.id.notifylist);
		assertTrue(rowTexts(list).contains("【追剧达人】邀请你加入  都市剧粉丝群"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.notifyitem).performClick();
		NotifyReasonActivity reason = next(notices, NotifyReasonActivity.class);
		idle(1000);
		assertEquals("邀请加入", ((TextView) reason.findViewById(R.id.centertitle)).getText().toString());
		reason.findViewById(R.id.notifyrefuse).performClick();
		idle(2000);
		assertEquals(" 拒绝成功", ShadowToast.getTextOfLatestToast().toString());
		// A refusal sends exactly one reply to the inviter, of type "reply" with agree "0", and
		// the invitee does not join the room.
		assertEquals(1, replies.size());
		JSONObject reply = new JSONObject(replies.get(0));
		assertEquals("reply", reply.getString("type"));
		assertEquals("0", reply.getJSONObject("info").getString("agree"));
		synchronized (Backend.class) {
			assertFalse(Backend.room("5001").members.contains(Integer.parseInt(invitee.getUid())));
		}
		inviter.disconnect();
	}

	/** The picker the tip-off's empty slot opens, and the result its chosen option brings back. */
	static void attach(MyBaoLiao tip, int slot, int option, Intent result) {
		// The empty slot opens a picker dialog; the chosen option starts an activity for a result,
		// which is answered with RESULT_OK and the given intent.
		tip.findViewById(slot).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(option).performClick();
		Intent asked = shadowOf(tip).getNextStartedActivityForResult().intent;
		shadowOf(tip).receiveResult(asked, Activity.RESULT_OK, result);
	}

	static JsonObject lastTipOff() {
		synchronized (Backend.class) {
			// The most recent tip-off is the last one appended; this throws if none has been sent.
			return Backend.baoliaos.get(Backend.baoliaos.size() - 1);
		}
	}

	@Test
	public void aTipOffWithTwoPhotosAndThePlaceFromTheLocation() throws Exception {
		UserInfo me = newUser("报料人" + System.nanoTime() % 10000);
		// as the H5 bridge's "baoliao" opens it for a logged-in user
		MyBaoLiao tip = show(MyBaoLiao.class, null).get();
		EditText place = (EditText) tip.findViewById(R.id.baoliao_address);
		// The place is filled in from the location, and the phone from the user's mobile number.
		assertEquals("北京市东城区东长安街", place.getText().toString());
		assertEquals(me.getMobile(), ((EditText) tip.findViewById(R.id.baoliao_phone)).getText().toString());
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		attach(tip, R.id.img_add_1, R.id.dialog_select_record_layout, new Intent().putExtra("data", shot));
		attach(tip, R.id.img_add_2, R.id.dialog_select_record_layout, new Intent().putExtra("data", shot));
		// After two photos the third slot shows.
		assertTrue(tip.findViewById(R.id.img_add_3).isShown());
		tip.findViewById(R.id.top_right_btn).performClick();
		// An empty content is rejected with a toast before anything is sent.
		assertEquals("请填写你要报料的内容！", ShadowToast.getTextOfLatestToast().toString());
		((EditText) tip.findViewById(R.id.baoliao_content)).setText("长安街上有人在拍电视剧");
		tip.findViewById(R.id.top_right_btn).performClick();
		idle(2500);
		assertEquals("报料成功", ShadowToast.getTextOfLatestToast().toString());
		// After success the content box is cleared.
		assertEquals("", ((EditText) tip.findViewById(R.id.baoliao_content)).getText().toString());
		JsonObject sent = lastTipOff();
		assertEquals("长安街上有人在拍电视剧", sent.get("content").getAsString());
		assertEquals("北京市东城区东长安街", sent.get("place").getAsString());
		assertEquals(Integer.parseInt(me.getUid()), sent.get("uid").getAsInt());
		assertEquals(2, sent.getAsJsonArray("pic").size());
		// Uploaded photos are stored as download URLs in the "pic" array.
		assertTrue(sent.getAsJsonArray("pic").get(1).getAsString().startsWith("http://download.example/files/"));
	}

	@Test
	public void aTipOffWithAVideoSendsItByFtp() throws Exception {
		UserInfo me = newUser("视频报料" + System.nanoTime() % 10000);
		MyBaoLiao tip = show(MyBaoLiao.class, null).get();
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip" + System.nanoTime() + ".mp4");
		// Seeded random bytes let the stored copy be compared byte for byte.
		byte[] bytes = new byte[100000];
		new java.util.Random(1).nextBytes(bytes);
		java.nio.file.Files.write(video.toPath(), bytes);
		attach(tip, R.id.img_add_1, R.id.dialog_select_video_text, new Intent().setData(Uri.fromFile(video)));
		// Once a video is attached, no second slot is offered.
		assertFalse(tip.findViewById(R.id.img_add_2).isShown());
		((EditText) tip.findViewById(R.id.baoliao_content)).setText("视频为证");
		tip.findViewById(R.id.top_right_btn).performClick();
		idle(3000);
		assertEquals("报料成功", ShadowToast.getTextOfLatestToast().toString());
		assertEquals("视频为证", lastTipOff().get("content").getAsString());
		File kept = null;
		// The server keeps the video in ftpFile, under a name that starts with the mobile number
		// and an underscore and ends in .mp4.
		for (File f : new File(Ftp.home, "ftpFile").listFiles())
			if (f.getName().startsWith(me.getMobile() + "_") && f.getName().endsWith(".mp4"))
				kept = f;
		assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(kept.toPath()));
	}

	@Test
	public void aTipOffWhoseVideoCannotBeStoredReportsAFailure() throws Exception {
		newUser("视频失败" + System.nanoTime() % 10000);
		MyBaoLiao tip = show(MyBaoLiao.class, null).get();
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip" + System.nanoTime() + ".mp4");
		java.nio.file.Files.write(video.toPath(), new byte[1000]);
		attach(tip, R.id.img_add_1, R.id.dialog_select_video_text, new Intent().setData(Uri.fromFile(video)));
		((EditText) tip.findViewById(R.id.baoliao_content)).setText("视频传不上");
		// a plain file where the server's video folder should be
		File folder = new File(Ftp.home, "ftpFile"), aside = new File(Ftp.home, "ftpFile.aside");
		// The real folder is moved aside and a plain file takes its name, so storing the video
		// fails; the finally block restores the folder even if a step throws.
		assertTrue(folder.renameTo(aside));
		try {
			assertTrue(folder.createNewFile());
			tip.findViewById(R.id.top_right_btn).performClick();
			idle(3000);
		} finally {
			folder.delete();
			aside.renameTo(folder);
		}
		assertEquals("报料失败", ShadowToast.getTextOfLatestToast().toString());
		// After the failure, the submit button can be pressed again.
		assertTrue(tip.findViewById(R.id.top_right_btn).isClickable());
	}
}
