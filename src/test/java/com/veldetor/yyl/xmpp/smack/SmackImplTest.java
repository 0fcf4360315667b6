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
		Host.start();
	}

	@After
	public void signOut() {
		ChatFixtures.signOut();
	}

	@Test
	public void aRefusedTokenIsReportedAsDisconnected() throws Exception {
		UserInfo me = register("bad");
		store(me);
		XmppClientService service = Host.bindServices();
		List<Integer> states = new ArrayList<Integer>();
		service.registerConnectionStatusCallback((state, reason) -> states.add(state));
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
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(Login.class.getName(), next.getComponent().getClassName());
	}
}
