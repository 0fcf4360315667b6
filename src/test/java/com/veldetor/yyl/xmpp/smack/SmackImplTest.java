/*
 * Runs the XMPP client service and SmackImpl against the local servers that Host starts. The tests
 * register users through ChatFixtures, sign in and wait for results, either in state callbacks or
 * in rows the content providers hold. The covered cases are a refused login, a repeated login, an
 * offline message and the rooms loaded at login. Because the servers are shared by the whole
 * class, each test signs out afterwards.
 */
package com.veldetor.yyl.xmpp.smack;

import static com.veldetor.yyl.ui.ChatFixtures.register;
import static com.veldetor.yyl.ui.ChatFixtures.store;
import static com.veldetor.yyl.ui.ChatFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.db.ChatRoomProvider;
import android.content.Intent;

import com.veldetor.yyl.ui.Login;
import com.veldetor.yyl.ui.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.ui.ChatFixtures;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SmackImpl, driven by XmppClientService, against the XMPP replacement: login, delivery, rooms. */
@RunWith(RobolectricTestRunner.class)
public class SmackImplTest {

	@BeforeClass
	public static void servers() {
		// The servers are started once for the whole class, not once per test.
		Host.start();
	}

	@After
	public void signOut() throws Exception {
		ChatFixtures.signOut();
	}

	@Test
	public void aRefusedTokenIsReportedAsDisconnected() throws Exception {
		UserInfo me = register("bad");
		store(me);
		XmppClientService service = Host.bindServices();
		List<Integer> states = new ArrayList<Integer>();
		// Every reported state is recorded. The test waits for DISCONNECTED to appear anywhere in
		// that list, not for it to be the last state.
		service.registerConnectionStatusCallback((state, reason) -> states.add(state));
		// The uid is a registered one, but the token is not, so the server refuses the login.
		service.Login(me.getUid(), "not-the-token");
		waitFor(() -> states.contains(XmppClientService.DISCONNECTED));
		assertFalse(service.isAuthenticated());
	}

	/** MainActivity opened again (from a notification, a back stack) logs in again: the session stays. */
	@Test
	public void aSecondLoginOfTheSignedInUserKeepsTheSession() throws Exception {
		UserInfo me = register("again");
		XmppClientService service = ChatFixtures.signIn(me);
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatFixtures.idle(1500);
		assertTrue(service.isAuthenticated());
		// Every activity started so far is drained from the queue. None of them may be Login,
		// because that would mean the second login dropped the session.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(Login.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Counts the rows that match the selection and closes the cursor before returning the count.
	 */
	private static int rows(android.net.Uri uri, String selection, String... args) {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A message sent while the user is offline arrives at the next login, and once acknowledged never again. */
	@Test
	public void anOfflineMessageArrivesAtLoginOnlyOnce() throws Exception {
		UserInfo me = register("off"), friend = register("offf");
		ChatFixtures.Peer phone = new ChatFixtures.Peer(friend);
		// The friend sends before this user has signed in, so the server has to hold the message
		// as offline.
		phone.connection.sendPacket(com.veldetor.yyl.ui.PrivateChatJobsTest.text(phone, me.getUid() + "@mychat", "在吗"));
		ChatFixtures.signIn(me);
		waitFor(() -> rows(ChatProvider.CONTENT_URI, "jid=?", phone.jid()) == 1);
		phone.message(org.jivesoftware.smack.packet.Message.Type.normal);

		// A fresh sign-in after one second still has to show exactly one row for the friend.
		// Otherwise the offline message was delivered or stored a second time.
		ChatFixtures.signOut();
		ChatFixtures.signIn(me);
		ChatFixtures.idle(1000);
		assertEquals(1, rows(ChatProvider.CONTENT_URI, "jid=?", phone.jid()));
		phone.close();
	}

	/** At login the rooms with news are asked for (muc#notify): each of the user's rooms is kept. */
	@Test
	public void theRoomsWithNewsAreEachKeptAtLogin() throws Exception {
		UserInfo owner = register("nto"), me = register("nt");
		List<String> rooms = new ArrayList<String>();
		// A second user is registered under the same name "nto" to own the other rooms.
		UserInfo other = register("nto");
		// Rooms 甲 and 乙 are created by owner, and 丙 and 丁 by the other user, because rooms.size()
		// is 2 by the time 丙 comes up. All four are named with owner's uid and have me as a
		// member.
		for (String name : new String[] { "甲", "乙", "丙", "丁" })
			rooms.add(ChatFixtures.room(rooms.size() < 2 ? owner : other, name + owner.getUid(), me) + "@1007.mychat");
		ChatFixtures.signIn(me);
		ChatFixtures.idle(1000);
		// Each room jid must appear in exactly one row, so a room that is missing or stored twice
		// fails the test.
		for (String room : rooms)
			assertEquals(room, 1, rows(ChatRoomProvider.CONTENT_URI, "jid=?", room));
	}
}
