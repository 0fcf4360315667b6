/*
 * Checks three rules the profile screens enforce against the local servers: a nickname another
 * user holds is refused, a user who already signed in today is not shown the sign-in screen, and
 * one's own page hides follow and chat. Servers start once per class. Each test begins and ends
 * with no stored user, then creates a fresh user and drives the screen in question.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The rules the profile screens rest on: unique nicknames, one sign-in a day, no following oneself. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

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
	public void aNicknameAnotherUserHasIsRefusedAndTheScreenStays() throws Exception {
		String taken = newUser("占用" + freshPhone().substring(7)).getUserName();
		UserInfo me = newUser("原名" + freshPhone().substring(7));
		UserEditingActivity edit = Robolectric.buildActivity(UserEditingActivity.class).setup().get();
		type(edit.getWindow().getDecorView(), R.id.user_name, taken);
		// The taken name is submitted through the same title button a normal save uses.
		edit.findViewById(R.id.righttitle).performClick();
		untilToast("该昵称已被使用");
		// On refusal the screen stays open, and neither the server nor the stored user changes
		// name.
		assertFalse(edit.isFinishing());
		assertEquals(me.getUserName(), Backend.user(me.getUid()).username);
		assertEquals(me.getUserName(), storedUser().getUserName());
	}

	@Test
	public void whoSignedInTodayIsNotAskedAgain() throws Exception {
		UserInfo me = newUser("已签" + freshPhone().substring(7));
		// The sign-in call is made before MainActivity starts, so the check it makes at startup
		// finds today already recorded.
		DataPost.getIsSign(RuntimeEnvironment.getApplication(), me.getUid());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Forty rounds of idling the main looper with 50 ms sleeps give the server about two
		// seconds to answer.
		for (int i = 0; i < 40; i++) { // let getsignInfo answer
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Drains every started activity; none may be SignIn.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			assertFalse(SignIn.class.getName().equals(i.getComponent().getClassName()));
	}

	@Test
	public void onesOwnPageOffersNeitherFollowNorChat() throws Exception {
		UserInfo me = newUser("自己" + freshPhone().substring(7));
		// The page is opened with the viewer's own uid, so it must hide both follow and chat once
		// the name has loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class)
				.putExtra("detail", Integer.parseInt(me.getUid()));
		OtherUserActivity page = Robolectric.buildActivity(OtherUserActivity.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		untilText(root, R.id.user_name, me.getUserName());
		assertEquals(View.GONE, root.findViewById(R.id.user_attention_type).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.user_chat).getVisibility());
	}
}
