/*
 * Robolectric tests of the shake-for-prizes page on the Find tab and of the shake lottery that a
 * web page can open. Before each test, the shadow sensor manager is given an accelerometer, every
 * media file is given a 300 ms duration, and ShakeActivity's static listener and gold flag are
 * cleared, since statics outlive a test in one JVM. move simulates a shake with a resting reading
 * followed by a jerked one; shake also waits until a new popup is showing. The outcomes are
 * checked against Backend's users, carts and counters, and shaken seeds those counters so a test
 * can start at a chosen shake count.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ListenWebHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Shake for prizes on the Find tab. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobsTest {

	private SensorManager sensors;

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	public void device() {
		// the phone has an accelerometer, and the shake sound plays for 300 ms
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registering an accelerometer lets getDefaultSensor find one, both in move and in the app
		// when it subscribes.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MediaInfo(300, 0) gives every source a 300 ms duration and no preparation delay, so the
		// shake sound can play and complete.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// a fresh process: the shake page's statics start empty
		ShakeActivity.mShakeListener = null;
		ShakeActivity.isPob_gold = false;
	}

	@After
	public void loggedOut() throws Exception {
		logout();
	}

	private Activity findTab() throws Exception {
		// The services are bound before the activity is built, so it finds them at start.
		Host.bindServices();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_find).performClick();
		// Half a second lets the Find tab attach its page and register its shake listener before
		// anything is shaken.
		idle(500);
		return main;
	}

	/** Shakes the phone and waits for the popup the result opens. */
	private PopupWindow shake() throws Exception {
		// Robolectric's latest popup stays the previous one until another is shown, so the old one
		// is remembered to recognise the new result.
		final PopupWindow before = latestPopup();
		move();
		until(() -> latestPopup() != before && latestPopup().isShowing());
		return latestPopup();
	}

	/** The phone is jerked, as the accelerometer reports it (one shake a second at most). */
	private void move() throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The one-second wait keeps successive shakes at least a second apart, whichever test
		// calls move.
		Thread.sleep(1000);
		// The first reading is the phone at rest, gravity on z only; 80 ms later every axis jumps
		// to ±100, a large change over a short time.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		Thread.sleep(80);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {100, 100, -100}).build());
	}

	/**
	 * Null while no popup has been shown during the current test; the daily-limit test relies on
	 * that.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void aUserShakesCoinsThenGoodsForTheCartThenAPrizeToExchange() throws Exception {
		String uid = login(phone());
		Activity main = findTab();
		// Score before any shake; each later check is relative to it.
		int score = Backend.user(uid).score;

		PopupWindow coins = shake();
		// The first shake awards 5 coins, seen directly in the backend user's score.
		assertEquals(score + 5, Backend.user(uid).score);
		coins.getContentView().findViewById(R.id.merch_glods_bottom_opean_btn).performClick();
		// The coins popup's open button starts WebCommon with the advert's detail URL in "type".
		Intent ad = started(main, WebCommon.class);
		assertEquals("http://static.example/wap/detail.html?id=1", ad.getStringExtra("type"));
		// The coins toast is a custom view whose text carries two leading spaces before the
		// amount.
		assertTrue(ShadowToast.showedCustomToast("  5金币", R.id.share_gold_text));

		PopupWindow goods = shake();
		assertEquals("剧照纪念T恤", text(goods, R.id.product_description));
		assertEquals("59元", text(goods, R.id.yy_price_panic));
		goods.getContentView().findViewById(R.id.shake_join_cart).performClick();
		until(() -> !goods.isShowing());
		// The second shake offers goods; joining the cart stores product id "9001" as the first
		// cart entry.
		assertEquals("9001", Backend.user(uid).cart.get(0));

		PopupWindow prize = shake();
		assertEquals("会员月卡\n该奖品由【视频网站】提供！", text(prize, R.id.shake_gift_describe));
		prize.getContentView().findViewById(R.id.shake_gift_get_btn).performClick();
		Intent exchange = started(main, WebCommon.class);
		assertTrue(exchange.getStringExtra("type").startsWith(MyApplication.prize_exchange_url));
		// WebCommon takes its title from the "uid" extra; here it holds the exchange page's title,
		// not a user id.
		assertEquals("礼品兑换", exchange.getStringExtra("uid"));
	}

	/** Sets how often uid has shaken today and in all, as the backend counts it. */
	private static void shaken(String uid, int today, int inAll) {
		synchronized (Backend.class) {
			String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			Backend.counters.put("1141900353:u" + uid + ":" + day, today);
			Backend.counters.put("1141900353:u" + uid, inAll);
		}
	}

	@Test
	public void withoutLoginTheShakenCoinsAndTheCartAskForALogin() throws Exception {
		// No login here: both popups still open, and only their actions demand a login.
		Activity main = findTab();
		PopupWindow coins = shake();
		coins.getContentView().findViewById(R.id.merch_glods_bottom_opean_btn).performClick();
		assertEquals("登录后才能领取金币哦！", ShadowToast.getTextOfLatestToast());
		started(main, Login.class);
		// Unlike the cart below, the coins button closes its popup while sending the user to
		// Login.
		assertFalse(coins.isShowing());

		PopupWindow goods = shake();
		goods.getContentView().findViewById(R.id.shake_tel).performClick();
		// The phone button works without a login; the next started activity carries a tel: URI.
		assertEquals("tel:4000000000", shadowOf(main).getNextStartedActivity().getData().toString());
		goods.getContentView().findViewById(R.id.shake_join_cart).performClick();
		started(main, Login.class);
		// The cart button opens Login but leaves the goods popup showing.
		assertTrue(goods.isShowing());
	}

	@Test
	public void theFourthAndFifthShakeOpenAnActivityAndAFlashSale() throws Exception {
		String uid = login(phone());
		// Three shakes today and in all, so the next two are the fourth and fifth.
		shaken(uid, 3, 3);
		Activity main = findTab();

		PopupWindow activity = shake();
		assertEquals("投票赢金币", text(activity, R.id.shake_activity_shortTitle));
		activity.getContentView().findViewById(R.id.shake_activity_bigimg).performClick();
		Intent page = started(main, WebviewDetail.class);
		// WebviewDetail receives the activity as a serialized WebGoPageInfo, whose id and URL are
		// checked.
		WebGoPageInfo info = (WebGoPageInfo) page.getSerializableExtra("goPageInfo");
		assertEquals("2", info.getId());
		assertEquals("http://static.example/wap/detail.html?id=2", info.getUrl());

		PopupWindow sale = shake();
		assertEquals("限时抢购 抱枕", text(sale, R.id.goods_describe));
		assertEquals("限时秒杀20套", text(sale, R.id.xianshi_price_number));
	}

	@Test
	public void pastTheDailyLimitAShakeOnlyToastsWhy() throws Exception {
		String uid = login(phone());
		// 20 shakes today is past the daily limit, so the next shake only toasts.
		shaken(uid, 20, 20);
		findTab();
		move();
		until(() -> "今天的摇一摇次数已用完，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		// The limit leaves no popup, so the latest popup is still null.
		assertEquals(null, latestPopup());
	}

	/**
	 * Lottery request that the page sends: times_limit 3 allows three rounds, verify_code and
	 * is_verify are filled by String.format from the arguments.
	 */
	private static final String LOTTERY = "{\"id\":\"7001\",\"time_interval\":\"5\",\"times_limit\":3,"
			+ "\"pagename\":\"shakePrize\",\"verify_code\":\"%s\",\"is_verify\":%d}";

	/** A page of the app (the coins page here) asks for its content's shake lottery. */
	private Activity lotteryFromAPage(String code, int verify) throws Exception {
		// Opens WebCommon as the coins page: its URL in "type" and its title in "uid".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebCommon.class)
				.putExtra("type", MyApplication.gold_Url).putExtra("uid", "金币");
		WebCommon page = Robolectric.buildActivity(WebCommon.class, intent).setup().get();
		// The bridge lives in the WebView inside the pull-to-refresh wrapper.
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
		// Calls the page's "shakePrize" bridge handler with the lottery JSON; with is_verify 0 it
		// opens CopyOfShakeActivity, with 1 it opens CarnetActivity first.
		callHandler(web, "shakePrize", String.format(LOTTERY, code, verify));
		return page;
	}

	@Test
	public void aPagesShakeLotteryGivesCoinsThenNothingThenAPrizeThenNoMoreRounds() throws Exception {
		String uid = login(phone());
		int score = Backend.user(uid).score;
		// No pass code and is_verify 0, so the shake screen opens directly.
		Activity lottery = open(lotteryFromAPage("", 0), CopyOfShakeActivity.class);

		move();
		until(() -> "恭喜您获得10金币！".equals(ShadowToast.getTextOfLatestToast()));
		// Round one: a 10-coin toast and a 10-point rise in the backend score.
		assertEquals(score + 10, Backend.user(uid).score);

		move();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Round two yields nothing, shown as a dialog; its close button must dismiss it.
		Dialog none = ShadowDialog.getLatestDialog();
		none.findViewById(R.id.shake_gift_close_btn).performClick();
		assertFalse(none.isShowing());

		PopupWindow prize = shake();
		assertEquals("演唱会门票\n该奖品由【票务网】提供！", text(prize, R.id.shake_gift_describe));
		prize.getContentView().findViewById(R.id.shake_gift_get_btn).performClick();
		// Round three gives a prize whose button opens the exchange page, titled through "uid".
		assertEquals("礼品兑换", started(lottery, WebCommon.class).getStringExtra("uid"));

		move();
		idle(500);
		// A fourth shake still shows a dialog, a different one from round two's.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() != none);
		// The lottery's daily counter for this user stays at 3, the times_limit, so the fourth
		// shake was not counted as a round.
		assertEquals(3, Backend.counters.get("7001:u" + uid + ":"
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).intValue());
	}

	@Test
	public void aLotteryWithAPassCodeOpensOnlyForTheRightCode() throws Exception {
		// Code "8888" with is_verify 1 makes the page open CarnetActivity for the pass code before
		// any shaking.
		Activity carnet = open(lotteryFromAPage("8888", 1), CarnetActivity.class);
		((EditText) carnet.findViewById(R.id.carnet_edittext)).setText("1234");
		carnet.findViewById(R.id.carnet_btn).performClick();
		// A wrong code only toasts; the next line's correct code then opens the shake screen.
		assertEquals("通关密码输入错误", ShadowToast.getTextOfLatestToast());
		((EditText) carnet.findViewById(R.id.carnet_edittext)).setText("8888");
		carnet.findViewById(R.id.carnet_btn).performClick();
		started(carnet, CopyOfShakeActivity.class);
	}
}
