/*
 * Drives the account screens end to end against the backend replacement, using the AccountSteps
 * helpers to open the login activity, type into fields, wait for toasts and read the stored user.
 * Each test starts and ends logged out. Register and login also bind XmppClientService and wait
 * until it has signed in to chat. The password tests check, through Backend.user, that the new
 * password reached the backend.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;

/** Register, forgot password, login, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs once per class, since the application object already talks to the backend.
	 */
	@BeforeClass
	public static void servers() {
		Host.start();
	}

	/**
	 * Logs out after each test too, so no stored user carries into the next class.
	 */
	@After
	public void logOut() throws Exception {
		loggedOut();
	}

	/**
	 * Logs out before each test as well, so no stored user affects the pages the login activity
	 * shows.
	 */
	@Before
	public void noUser() throws Exception {
		loggedOut();
	}

	@Test
	public void registerWithTheSmsCodeStoresTheNewUserAndSignsInToChat() throws Exception {
		// Bound before MainActivity starts, so its bindService receives this instance, which the
		// test later checks for sign-in.
		final XmppClientService xmpp = Host.bindServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		Login login = openLogin();
		page(login, 1).findViewById(R.id.login_go_register).performClick();
		// The pager is a static field of LoginActivity, so it can be read without a reference to
		// the activity; index 0 is the register page and index 1 is login.
		assertEquals(0, LoginActivity.viewPager.getCurrentItem());
		View page = page(login, 0);
		// A fresh number each time avoids colliding with accounts other tests or earlier runs
		// registered.
		String phone = freshPhone();
		type(page, R.id.login_phone, phone);
		page.findViewById(R.id.register_get_message).performClick();
		untilToast("短信发送成功");
		// Reads the code the backend issued for this phone, so no real SMS is needed.
		type(page, R.id.login_auth_code, Backend.smsCode(phone));
		// Uses the phone's last four digits, for example "13800138001" gives "8001", so each name
		// is unique too.
		type(page, R.id.login_name, "新人" + phone.substring(7));
		type(page, R.id.login_password, "654321");
		page.findViewById(R.id.login_btn).performClick();
		untilToast("注册成功");

		assertTrue(login.isFinishing());
		UserInfo user = storedUser();
		assertEquals(phone, user.getMobile());
		assertEquals("新人" + phone.substring(7), Backend.user(user.getUid()).username);
		// Sign-in happens after the screen has closed, so it is polled for rather than asserted
		// once.
		until(() -> signedIn(xmpp));
	}

	@Test
	public void forgotPasswordSetsTheNewOneWithTheSmsCode() throws Exception {
		// newUser has to leave a stored user, which is why loggedOut is called next, before the
		// login screen is used.
		UserInfo me = newUser("忘密" + freshPhone().substring(7));
		loggedOut();
		Login login = openLogin();
		page(login, 1).findViewById(R.id.login_go_forget_password).performClick();
		View page = page(login, 2);
		type(page, R.id.login_phone, me.getMobile());
		page.findViewById(R.id.login_get_message).performClick();
		untilToast("短信发送成功");
		type(page, R.id.login_auth_code, Backend.smsCode(me.getMobile()));
		type(page, R.id.login_password, "qwerty");
		page.findViewById(R.id.login_btn).performClick();
		untilToast("修改成功");
		// After a successful reset the pager returns to page 1, the login page.
		assertEquals(1, LoginActivity.viewPager.getCurrentItem());
		assertEquals("qwerty", Backend.user(me.getUid()).password);
	}

	@Test
	public void loginStoresTheUserReturnsToMainAndSignsInToChat() throws Exception {
		final XmppClientService xmpp = Host.bindServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Login login = openLogin();
		View page = page(login, 1);
		// The fixed seed account, whose uid is 10001, as the assertions below expect.
		type(page, R.id.login_phone, "13800138001");
		type(page, R.id.login_password, "123456");
		page.findViewById(R.id.login_btn).performClick();
		untilToast("登录成功");
		assertTrue(login.isFinishing());
		// The result code 2 that the login activity sets before finishing.
		assertEquals(2, org.robolectric.Shadows.shadowOf(login).getResultCode());
		UserInfo user = storedUser();
		assertEquals("10001", user.getUid());
		assertEquals(Backend.user("10001").token, user.getToken());
		until(() -> signedIn(xmpp));
		main.findViewById(R.id.tab_btn_my).performClick();
		// The tab's fragment loads asynchronously, so the test waits for its view before reading
		// user_name.
		until(() -> main.getSupportFragmentManager().findFragmentByTag("我的").getView() != null);
		assertEquals(Backend.user("10001").username,
				text(main.getSupportFragmentManager().findFragmentByTag("我的").getView(), R.id.user_name));
	}

	@Test
	public void changePasswordFromSettingsSendsTheNewPassword() throws Exception {
		UserInfo me = newUser("改密" + freshPhone().substring(7));
		Host.bindServices();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.set_password_btn).performClick();
		ChangePasswordActivity change = open(settings, ChangePasswordActivity.class);
		// The old password typed is 123456, so the test relies on newUser having registered with
		// it.
		type(change.getWindow().getDecorView(), R.id.old_pw, "123456");
		type(change.getWindow().getDecorView(), R.id.new_pw, "abcdef");
		type(change.getWindow().getDecorView(), R.id.next_new_pw, "abcdef");
		// The save button in the title bar submits the change.
		change.findViewById(R.id.righttitle).performClick();
		untilToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals("abcdef", Backend.user(me.getUid()).password);
	}
}
