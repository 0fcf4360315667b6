/*
 * Robolectric tests that drive the settings screen and the screens it opens, against the servers
 * that Host.start brings up once for the class. Each test begins and ends with no stored user and
 * binds the services afresh, keeping the returned chat client in xmpp. After clicking real views,
 * the tests check effects outside the activity: the stored user, the chat content provider,
 * PushAgent, the clipboard, files under MyApplication's folders and the feedback that Backend
 * recorded.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import backend.Backend;

/** Settings (logout, push, cache, share), feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Chat client returned by Host.bindServices in noUser; the logout test waits for it to sign in
	 * and then checks that logout leaves it unauthenticated.
	 */
	private XmppClientService xmpp;

	@BeforeClass
	public static void servers() {
		// Runs once per class, before any activity is built, so every test finds the servers
		// already up.
		Host.start();
	}

	@Before
	public void noUser() throws Exception {
		// Clears any user left behind by another test class, so each test starts logged out.
		loggedOut();
		xmpp = Host.bindServices();
	}

	@After
	public void logOut() throws Exception {
		// Runs even when a test fails, so the next test never inherits this one's user.
		loggedOut();
	}

	@Test
	public void logoutForgetsTheUserTheChatsAndTheChatLoginAndShowsTheHomeTab() throws Exception {
		// Main is built before the login and stays alive, so it can receive the result the
		// settings screen returns at the end.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login("13800138002", "123456");
		// Logout can only be shown to disconnect the chat client once the client is signed in, so
		// the test waits for that first.
		until(() -> signedIn(xmpp));
		// One chat row is stored before logout, so the later count of 0 shows that logout cleared
		// the chats and did not just find an empty table.
		ContentValues message = new ContentValues();
		message.put("jid", "10001@mychat");
		message.put("content", "hello");
		Context app = RuntimeEnvironment.getApplication();
		app.getContentResolver().insert(ChatProvider.CONTENT_URI, message);

		main.findViewById(R.id.tab_btn_my).performClick();
		// The "我的" fragment's view exists only after the tab click has been processed, so the test
		// polls for it before looking up the settings button.
		until(() -> main.getSupportFragmentManager().findFragmentByTag("我的").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.user_setting).performClick();
		// Robolectric records a started activity without launching it, so the test takes the
		// recorded intent and builds UserSettingActivity from it.
		Intent opened = untilStarted(main, UserSettingActivity.class);
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, opened).setup().get();
		settings.findViewById(R.id.return_login).performClick();
		assertNull(storedUser());
		assertFalse(xmpp.isAuthenticated());
		Cursor chats = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, null);
		assertEquals(0, chats.getCount());
		chats.close();
		// Logout finishes the settings screen with result code 2; the next line hands that code
		// and intent back to main, as the system would on return.
		assertEquals(2, shadowOf(settings).getResultCode());
		shadowOf(main).receiveResult(opened, 2, shadowOf(settings).getResultIntent());
		// Main reacts to code 2 by switching its TabHost to the home tab, which can happen after
		// the call, hence the wait.
		until(() -> "主页".equals(((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag()));
		// With no user stored, the "my" tab now opens Login instead of the profile.
		main.findViewById(R.id.tab_btn_my).performClick();
		untilStarted(main, Login.class);
	}

	@Test
	public void pushSwitchAndShareCopyTheLink() throws Exception {
		// The nickname takes the fresh phone number from index 7 onward, so each run registers a
		// different name.
		newUser("设置" + freshPhone().substring(7));
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// The starting push state is read rather than assumed; two clicks must invert it and then
		// restore it, leaving PushAgent as this test found it.
		boolean push = PushAgent.getInstance(settings).isEnabled();
		settings.findViewById(R.id.set_push_btn).performClick();
		assertEquals(!push, PushAgent.getInstance(settings).isEnabled());
		settings.findViewById(R.id.set_push_btn).performClick();
		assertEquals(push, PushAgent.getInstance(settings).isEnabled());

		settings.findViewById(R.id.set_share_btn).performClick();
		// The share menu is a PopupWindow, which Robolectric reports through the application
		// shadow's latest popup.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.share_copy_btn).performClick();
		untilToast("连接复制成功");
		ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the end of the clipboard text is checked: the app link must close whatever text the
		// copy puts before it.
		assertTrue(clip.getText().toString().endsWith("http://share.example/app.html"));
	}

	@Test
	public void clearCacheEmptiesThePicturesItMeasuredAndKeepsTheH5Pages() throws Exception {
		newUser("缓存" + freshPhone().substring(7));
		File picture = new File(MyApplication.ImgPath, "cached.jpg");
		FileWriter w = new FileWriter(picture);
		// 300 * 1024 NUL chars, which a one-byte-per-char charset such as UTF-8 writes as about
		// 300 KB, enough to lift the cache size label above "0.0".
		w.write(new char[300 * 1024]);
		w.close();
		File page = new File(MyApplication.wap, "index.html");
		// The H5 folder may not exist yet in a fresh run, so it is created before the page is
		// written.
		page.getParentFile().mkdirs();
		new FileWriter(page).append("<html/>").close();

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		final View root = settings.getWindow().getDecorView();
		// The cache size is measured after the screen opens, so the test waits until the label is
		// filled and no longer starts with "0.0 ", meaning the picture was counted.
		until(() -> !text(root, R.id.set_clean_num).isEmpty() && !text(root, R.id.set_clean_num).startsWith("0.0 "));
		settings.findViewById(R.id.set_clean_btn).performClick();
		// The label is reset to exactly "0 MB" after the clean, not remeasured to a "0.0" form.
		assertEquals("0 MB", text(root, R.id.set_clean_num));
		assertFalse(picture.exists());
		assertTrue(page.exists());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		UserInfo me = newUser("反馈" + freshPhone().substring(7));
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.set_opinion_btn).performClick();
		FeedbackActivity feedback = open(settings, FeedbackActivity.class);
		// The uid makes this test's feedback tell apart from any other in Backend.feedbacks.
		String content = "希望增加夜间模式 " + me.getUid();
		type(feedback.getWindow().getDecorView(), R.id.feedback_edit, content);
		feedback.findViewById(R.id.righttitle).performClick();
		untilToast("提交成功");
		assertTrue(feedback.isFinishing());
		// Backend's lists are read under its class lock, as every helper in these tests does.
		synchronized (Backend.class) {
			JsonObject sent = Backend.feedbacks.get(Backend.feedbacks.size() - 1);
			assertEquals(content, sent.get("content").getAsString());
			assertEquals("android", sent.get("contact").getAsString());
			// The app sends the uid as a number, although UserInfo holds it as a string.
			assertEquals(Integer.parseInt(me.getUid()), sent.get("uid").getAsInt());
		}
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
		newUser("关于" + freshPhone().substring(7));
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.set_me_btn).performClick();
		AboutUs about = open(settings, AboutUs.class);
		assertEquals("版本号：" + MyApplication.VERSION_NAME, text(about.getWindow().getDecorView(), R.id.version));
		about.findViewById(R.id.agreement).performClick();
		Intent agreement = untilStarted(about, WebCommon.class);
		// WebCommon receives the page it shows in the "type" extra, here a file bundled in the
		// assets.
		assertEquals("file:///android_asset/user_protocol.html", agreement.getStringExtra("type"));
		// Building WebCommon with the agreement intent must go through setup without throwing.
		assertTrue(Robolectric.buildActivity(WebCommon.class, agreement).setup().get() != null);
	}
}
