/*
 * Static helpers the job tests import. idle and until pump the Robolectric main looper and sleep
 * in real time, so the app's background threads talking to the backend get to answer. started and
 * open pop the next started activity and build it. login and logout add and remove a stored user
 * through the same DataPost calls the screens make. The last four helpers drive a WebView's
 * JavaScript bridge through its shadow and its registered interface.
 */
package com.veldetor.yyl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Shared steps of the listen / shake / web / share job tests. */
final class ListenWebHelp {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ListenWebHelp() {
	}

	/** Runs the main looper over ms of clock time while the app's worker threads answer. */
	static void idle(long ms) throws InterruptedException {
		// At least 10 steps. For ms 200 that gives 10 steps of 20 ms of looper clock, each
		// followed by a real 20 ms sleep; for ms 3000 it gives 30 steps of 100 ms. For ms under 10
		// the integer division gives 0, and the clock does not move.
		int steps = (int) Math.max(10, ms / 100);
		for (int i = 0; i < steps; i++) {
			ShadowLooper.idleMainLooper(ms / steps, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Idles the main looper until the condition holds (or fails after 10 s). */
	static void until(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 100 ms of looper clock plus a 50 ms sleep give the 10 s limit; the looper
		// is idled once before the first check, even when the condition already holds.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the app did not get there");
	}

	/** The activity `from` started, checked to be of the expected class. */
	static Intent started(Activity from, Class<? extends Activity> expected) {
		// Pops the intent, so two calls read two different started activities.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the activity `from` started, as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/**
	 * A new user registered and logged in the way the Register and Login screens do it, stored as
	 * the used user; returns the uid.
	 */
	static String login(String phone) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Every step must answer "100". The SMS push has to come first because register uses the
		// code the backend issued for this phone.
		assertEquals("100", DataAnalysis.checkIsSuccess(DataPost.pushSMSCode(c, "1", phone)));
		assertEquals("100", DataAnalysis.checkIsSuccess(
				DataPost.register(c, "1", phone, Backend.smsCode(phone), "u" + phone, "123456")));
		// The password matches the one just registered.
		JSONArray reply = DataPost.login(c, phone, "123456");
		assertEquals("100", DataAnalysis.checkIsSuccess(reply));
		UserInfo user = DataAnalysis.json2UserLogin(reply);
		UserDB_dao.addUserInfo(user, User.class, MyApplication.userDb);
		return user.getUid();
	}

	/**
	 * Logs out as the settings screen does (the user database lives for the whole test JVM, so
	 * every test that logs in calls this in @After).
	 */
	static void logout() throws Exception {
		UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		// Does nothing when no user is stored.
		if (user != null) {
			UserDB_dao.deleteUser(user.getMobile(), User.class, MyApplication.userDb);
		}
	}

	/** A fresh 11-digit phone number. */
	static String phone() {
		// Microseconds modulo 10^8, padded to 8 digits. For example, nanoTime 5000123456000 gives
		// 5000123456 µs, then 123456, then "00123456", so the number is "13900123456".
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/**
	 * What a page does through the bridge: WebViewJavascriptBridge.callHandler(name, data) posts
	 * {handlerName, data} to the JavaScript interface WVJBInterface.send, as the injected script
	 * does.
	 */
	static void callHandler(WebView webView, String handlerName, String dataJson) throws Exception {
		// dataJson is inserted as is, so it must itself be JSON text: an object, an array or a
		// quoted string.
		pageSends(webView, "{\"handlerName\":\"" + handlerName + "\",\"data\":" + dataJson + "}");
	}

	/** The page's bridge script posts this message to WVJBInterface.send. */
	static void pageSends(WebView webView, String message) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("WVJBInterface");
		assertNotNull("the bridge is not attached", bridge);
		// setAccessible lets invoke work even when the bridge's class is not public.
		Method send = bridge.getClass().getMethod("send", String.class);
		send.setAccessible(true);
		send.invoke(bridge, message);
		// Runs what the handler posted to the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The page finished loading: the bridge script goes in and the waiting messages follow. */
	static void pageLoaded(WebView webView) {
		// Robolectric never finishes loading a page itself, so the client's onPageFinished is
		// called with the last URL the app loaded.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
	}

	/** The last script the app ran in the page. */
	static String lastJs(WebView webView) {
		// Only the most recent script is kept, so earlier scripts can't be read here.
		String js = shadowOf(webView).getLastEvaluatedJavascript();
		assertTrue("no script was run", js != null);
		return js;
	}
}
