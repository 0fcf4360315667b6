/*
 * Robolectric tests of the share menu on a topic page, a content page and the settings screen,
 * with no share platform client installed. shareMenu clicks a button and returns the PopupWindow
 * it showed; tap clicks a menu item and checks that the menu closed. A counted share is a
 * Backend.statistics entry whose type is 2; shares counts them under the Backend class lock, and
 * tests compare the count before and after an action to show that copying, texting or sharing the
 * app adds none. Awarded coins are seen through the custom toasts that coinsToast waits for.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ListenWebHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sharing through the ShareSDK stand-in: no platform client is installed here. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@After
	public void loggedOut() throws Exception {
		// Runs after every test, so a test that never logs in starts with no user too.
		logout();
	}

	private static PopupWindow shareMenu(Activity from, int button) {
		from.findViewById(button).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails here if the button opened no menu, rather than later on a hidden one.
		assertTrue(menu.isShowing());
		return menu;
	}

	private static void tap(PopupWindow menu, int id) {
		menu.getContentView().findViewById(id).performClick();
		// Every menu item dismisses the menu it sits in.
		assertFalse(menu.isShowing());
	}

	private static int shares() {
		synchronized (Backend.class) {
			int n = 0;
			for (JsonObject o : Backend.statistics) {
				// Only entries of type 2 count as shares; other statistics are skipped.
				n += o.get("type").getAsInt() == 2 ? 1 : 0;
			}
			return n;
		}
	}

	private static JsonObject lastStatistic() {
		synchronized (Backend.class) {
			// Newest statistic; with an empty list, get(-1) throws IndexOutOfBoundsException.
			return Backend.statistics.get(Backend.statistics.size() - 1);
		}
	}

	private static void coinsToast(String coins) throws Exception {
		// The coin toast's text has two leading spaces before the amount; the "分享成功" line is
		// checked once the coin line has appeared.
		until(() -> ShadowToast.showedCustomToast("  " + coins + "金币", R.id.share_gold_text));
		assertTrue(ShadowToast.showedCustomToast("分享成功", R.id.share_text));
	}

	@Test
	public void aTopicSharedToWechatEarnsCoinsOnceAndWeiboOpensTheEditor() throws Exception {
		login(phone());
		WebActivity topic = Robolectric.buildActivity(WebActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("detail", 1))
				.setup().get();
		// The title is filled once the topic loads, so sharing waits for it.
		until(() -> "都市情感剧".equals(((TextView) topic.findViewById(R.id.centertitle)).getText().toString()));

		tap(shareMenu(topic, R.id.foot_share), R.id.share_wxpy_btn);
		coinsToast("5");
		// The recorded share's id is the topic's, 1.
		assertEquals("1", lastStatistic().get("id").getAsString());

		tap(shareMenu(topic, R.id.foot_share), R.id.share_sina_btn);
		ShareEditPopu editor = open(topic, ShareEditPopu.class);
		EditText text = (EditText) editor.findViewById(R.id.share_text);
		// The Weibo editor starts from the author's name, a colon and the topic text with its tag
		// and mention.
		assertEquals("影迷小王:大结局太好哭了 #都市情感剧# @追剧达人 你看了吗", text.getText().toString());
		text.setText("一起看");
		// Toast count and share count are taken just before sending, so only this share's effects
		// are compared.
		int toasts = ShadowToast.shownToastCount(), before = shares();
		editor.findViewById(R.id.share_btn).performClick();
		assertTrue(editor.isFinishing());
		// The share is recorded after the editor closes; waiting for the count to rise, then
		// idling 200 ms, gives any late coin toast time to appear.
		until(() -> shares() > before);
		idle(200);
		// shared again: recorded, but no more coins
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aTopicsLinkIsCopiedOrTextedWithoutCountingAShare() throws Exception {
		WebActivity topic = Robolectric.buildActivity(WebActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("detail", 1))
				.setup().get();
		until(() -> "都市情感剧".equals(((TextView) topic.findViewById(R.id.centertitle)).getText().toString()));
		int before = shares();
		tap(shareMenu(topic, R.id.foot_share), R.id.share_copy_btn);
		// Copying toasts and puts the topic's public link on the clipboard.
		assertEquals("连接复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://share.example/topic?id=1", clip.getText().toString());
		tap(shareMenu(topic, R.id.foot_share), R.id.share_message_btn);
		// Time for a share record that texting might send, so the unchanged count below means none
		// was sent.
		idle(300);
		assertEquals(before, shares());
	}

	@Test
	public void aContentPageSharedToWeiboStartsFromItsTitleAndEarnsCoins() throws Exception {
		login(phone());
		WebviewDetail detail = WebJobsTest.contentPage();
		tap(shareMenu(detail, R.id.top_right_btn), R.id.share_sina_btn);
		ShareWebEditPopu editor = open(detail, ShareWebEditPopu.class);
		// The content page's editor starts from its title alone.
		assertEquals("话题详情", ((EditText) editor.findViewById(R.id.share_text)).getText().toString());
		editor.findViewById(R.id.share_btn).performClick();
		coinsToast("5");
		assertEquals("1", lastStatistic().get("id").getAsString());
		// The content share is recorded as type 2, so it counts in shares.
		assertEquals(2, lastStatistic().get("type").getAsInt());
		// the link shared is the content's public address
		tap(shareMenu(detail, R.id.top_right_btn), R.id.share_copy_btn);
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link names content id 1, the same id the statistic recorded.
		assertEquals("http://static.example/wap/detail.html?id=1", clip.getText().toString());
	}

	@Test
	public void theSettingsShareTellsOfTheAppWithoutCountingAShare() throws Exception {
		// Only services are bound; the settings share runs without a login.
		Host.bindServices();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		int before = shares();
		PopupWindow menu = shareMenu(settings, R.id.set_share_btn);
		// The settings menu hides the text-message row.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.share_message_layout).getVisibility());
		tap(menu, R.id.share_wxpyq_btn);
		// Sharing the app to moments only toasts "已分享"; no coin toast is awaited.
		until(() -> "已分享".equals(ShadowToast.getTextOfLatestToast()));

		tap(shareMenu(settings, R.id.set_share_btn), R.id.share_sina_btn);
		ShareEditPopu editor = open(settings, ShareEditPopu.class);
		// The app share's editor text ends with the app link.
		assertTrue(((EditText) editor.findViewById(R.id.share_text)).getText().toString()
				.endsWith("http://share.example/app.html"));
		editor.findViewById(R.id.share_btn).performClick();
		idle(300);
		// Neither app share added a counted share.
		assertEquals(before, shares());
	}
}
