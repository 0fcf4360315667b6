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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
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
	public void signOut() {
		ChatFixtures.signOut();
	}

	/** The row of the list whose teamname is name (in a swipe list: the row's own view, under the menu). */
	static View row(ListView list, String name) throws Exception {
		waitFor(() -> withText(laidOut(list), name) != null);
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), name) != null)
				return list.getChildAt(i) instanceof SwipeMenuLayout ? ((SwipeMenuLayout) list.getChildAt(i)).getContentView()
						: list.getChildAt(i);
		return null;
	}

	/** The circle's page of fan groups, as CircleTeamActivity opens it. */
	static FansTeamListActivity circleGroups() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FansTeamListActivity.class).putExtra("circleId", 101);
		return Robolectric.buildActivity(FansTeamListActivity.class, open).setup().get();
	}

	/** J6 + J12: a circle's fan groups are listed; the user applies to join one, its owner gets the application. */
	@Test
	public void aCirclesGroupsAreListedAndTheUserAppliesToJoinOne() throws Exception {
		UserInfo owner = register("j6o");
		String name = "申请群" + owner.getUid();
		String id = room(owner, name);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		UserInfo me = register("j6");
		signIn(me);

		FansTeamListActivity screen = circleGroups();
		ListView list = (ListView) screen.findViewById(R.id.fansteamListView);
		row(list, name).findViewById(R.id.state).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.apply_reason)).setText("我是剧迷");
		dialog.findViewById(R.id.righttitle).performClick();
		assertEquals("加入房间申请已发出", ShadowToast.getTextOfLatestToast());

		waitFor(() -> application(ownerPhone) != null);
		JSONObject app = new JSONObject(application(ownerPhone).getData());
		assertEquals(me.getUid(), app.getString("uid"));
		assertEquals("我是剧迷", app.getString("reasons"));
		assertEquals("member", app.getString("role"));
		waitFor(() -> Backend.room(id).applicants.contains(Integer.valueOf(me.getUid())));
		ownerPhone.close();
	}

	static AdApplyData application(ChatFixtures.Peer peer) {
		for (Packet p : peer.received)
			if (p instanceof AdApplyData)
				return (AdApplyData) p;
		return null;
	}

	/** J7 + J9: a member enters the group from the circle's list: joined, members listed, earlier posts synced. */
	@Test
	public void aMemberEntersTheGroupWithItsMembersAndHistory() throws Exception {
		UserInfo owner = register("j7o");
		UserInfo me = register("j7");
		String name = "进群" + owner.getUid();
		String id = room(owner, name, me);
		ChatFixtures.Peer ownerPhone = new ChatFixtures.Peer(owner);
		MultiUserChat muc = ownerPhone.join(id);
		ownerPhone.say(muc, "欢迎一");
		ownerPhone.say(muc, "欢迎二");
		signIn(me);

		FansTeamListActivity screen = circleGroups();
		row((ListView) screen.findViewById(R.id.fansteamListView), name).performClick();
		Intent enter = shadowOf(screen).getNextStartedActivity();
		assertEquals(id + "@1007.mychat", enter.getDataString());
		MutilchatActivity group = Robolectric.buildActivity(MutilchatActivity.class, enter).setup().get();

		waitFor(() -> "成员(2)".equals(((TextView) group.findViewById(R.id.teammeber)).getText().toString()));
		ListView hosts = (ListView) group.findViewById(R.id.hostchatListView);
		waitFor(() -> hosts.getAdapter() != null && hosts.getAdapter().getCount() == 2);
		assertTrue(withText(laidOut(hosts), "欢迎二") != null);
		ownerPhone.close();
	}
}
