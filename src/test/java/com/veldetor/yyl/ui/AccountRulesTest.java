/*
 * Drives the Login pager and ChangePasswordActivity under Robolectric against the backend that
 * Host starts. Each case types bad input and waits for the toast that refuses it. It then checks
 * that the screen stayed open and nothing changed: no user stored in the user database, no SMS
 * code issued, or the server password left as it was.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** What login, register and the password screens refuse, and with which message. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	@After
	public void noUser() throws Exception {
		// Running before and after every test, this empties the process-wide user database, so a
		// null storedUser proves that this test's attempt stored nothing.
		loggedOut();
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessageAndNothingIsStored() throws Exception {
		Login login = openLogin();
		View page = page(login, 1);
		type(page, R.id.login_phone, "13800138001");
		type(page, R.id.login_password, "wrong-password");
		page.findViewById(R.id.login_btn).performClick();
		untilToast("账号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(storedUser());
	}

	@Test
	public void registerRefusesABadPhoneBeforeSendingAndAWrongSmsCodeFromTheServer() throws Exception {
		Login login = openLogin();
		View page = page(login, 0);
		type(page, R.id.login_phone, "14612345678");
		page.findViewById(R.id.register_get_message).performClick();
		untilToast("手机号码不正确");
		// A null code shows the app refused the 146 number itself, before any request reached the
		// backend.
		assertNull(Backend.smsCode("14612345678"));

		String phone = freshPhone();
		type(page, R.id.login_phone, phone);
		page.findViewById(R.id.register_get_message).performClick();
		untilToast("短信发送成功");
		// The wrong code is chosen to differ from the issued one: if the backend issued 000000,
		// 111111 is typed, otherwise 000000.
		String wrong = Backend.smsCode(phone).equals("000000") ? "111111" : "000000";
		type(page, R.id.login_auth_code, wrong);
		// The nickname ends in the phone's last four digits (from index 7 of the 11), so each run
		// gets its own.
		type(page, R.id.login_name, "错码" + phone.substring(7));
		type(page, R.id.login_password, "123456");
		page.findViewById(R.id.login_btn).performClick();
		untilToast("验证码错误");
		assertFalse(login.isFinishing());
		assertNull(storedUser());
	}

	@Test
	public void changePasswordRefusesAMismatchAndAWrongOldPassword() throws Exception {
		// newUser registers with password 123456, which is the correct old password typed below
		// and the value checked at the end.
		UserInfo me = newUser("旧密" + freshPhone().substring(7));
		Host.bindServices();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		View root = change.getWindow().getDecorView();
		type(root, R.id.old_pw, "123456");
		type(root, R.id.new_pw, "abcdef");
		type(root, R.id.next_new_pw, "abcdeg");
		change.findViewById(R.id.righttitle).performClick();
		untilToast("新密码输入不一致");

		// new_pw still holds abcdef from the first attempt, so once the confirmation matches it,
		// only the old password is wrong.
		type(root, R.id.old_pw, "654321");
		type(root, R.id.next_new_pw, "abcdef");
		change.findViewById(R.id.righttitle).performClick();
		untilToast("原密码错误");
		assertFalse(change.isFinishing());
		assertEquals("123456", Backend.user(me.getUid()).password);
	}
}
