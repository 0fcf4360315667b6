/*
 * Checks the daily sign-in that MainActivity opens for a new user: the offer text, the claim, the
 * closing of the screen and the server's record. One test does it all against the servers Host
 * starts. Each test begins and ends with no stored user.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** The daily sign-in MainActivity offers. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	public void noUser() throws Exception {
		loggedOut();
		Host.bindServices();
	}

	@After
	public void logOut() throws Exception {
		loggedOut();
	}

	@Test
	public void theFirstSignInOfTheDayGivesItsCoinsAndCloses() throws Exception {
		UserInfo me = newUser("签到" + freshPhone().substring(7));
		// The score is read before starting, so the reward is checked as a difference of 5.
		int before = Backend.user(me.getUid()).score;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SignIn signIn = open(main, SignIn.class);
		View root = signIn.getWindow().getDecorView();
		assertEquals("今日签到领取5金币", text(root, R.id.progress_context));

		signIn.findViewById(R.id.signin_btn).performClick();
		untilText(root, R.id.signin_btn, "已领取5金币");
		assertTrue(text(root, R.id.progress_context).startsWith("您已连续签到1天"));
		// The screen closes by itself after the claim, and only then is the server's score
		// compared.
		untilFinished(signIn);
		assertEquals(before + 5, Backend.user(me.getUid()).score);
		// The sign date is compared as yyyy-MM-dd in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Backend.user(me.getUid()).signDate);
	}
}
