/*
 * Drives the listen screen under Robolectric against the servers Host.start brings up once for the
 * class. A test hosts the fragment, taps to listen, picks up the service start with serviceStarts,
 * then feeds a fingerprint through hear. It checks the started intent, the screen labels, what
 * Backend recorded and the rows in the local listen database. The application, its static flags,
 * the listen database and the stored user outlive a single test, so freshProcess resets the flags
 * first and cleanUp empties the table and logs out afterwards. The last two tests open
 * InteractiveHistorys and read its rows against what the logged-in user did.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ListenWebHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sobey.IAudioDNA.IAudioDNA;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.ListenDB_dao;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.service.ListenInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Recognising the TV programme, the recognition history and the interaction history. Nothing in
 * the app shows the ListenActivity fragment (the Find tab's pager holds only the shake page), so the
 * tests host it in a bare FragmentActivity, as a tab would.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenJobsTest {

	/**
	 * Fingerprint payloads passed to IAudioDNA.hear; the tests expect DRAMA to lead to the web
	 * page with id 1 and CLIP to a video, so the backend must answer these exact values.
	 */
	private static final String DRAMA = "[{\"cpid\":\"c1\",\"md5\":\"0123456789abcdef0123456789abcdef\",\"type\":0}]";
	private static final String CLIP = "[{\"cpid\":\"c1\",\"md5\":\"00112233445566778899aabbccddeeff\",\"type\":0}]";

	/**
	 * Its shadow records started and stopped services and activities as queues, which the tests
	 * pop.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by serviceStarts and kept so cleanUp can destroy the service, even when a test
	 * fails after starting it.
	 */
	private ServiceController<ListenInfoService> service;

	@BeforeClass
	public static void servers() {
		// Runs once before any test of the class.
		Host.start();
	}

	@Before
	public void freshProcess() {
		// Both flags are static, so a test that turns auto mode on would carry it into the next
		// test without this reset.
		ListenActivity.switch_type = false;
		MyApplication.autoOpenType = false;
		// the listening rings repeat forever: frames are not run, so the looper can idle
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void cleanUp() throws Exception {
		// Tests that fail before serviceStarts leave this null.
		if (service != null) {
			service.destroy();
		}
		// Empties the listen table so the next test's count check, which expects exactly 1, starts
		// from zero.
		ListenDB_dao.deleteAll(MyApplication.listenDb);
		logout();
	}

	private FragmentActivity listenScreen() {
		// setup takes the host through create, start and resume, so the fragment is added to a
		// running activity.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment listen = new ListenActivity();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, listen).commit();
		// Runs the commit now, so the fragment's views exist as soon as the caller calls
		// findViewById on the returned activity.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Android creates the service the screen asked for. */
	private void serviceStarts() {
		// Pops the oldest recorded start, and the assertion checks that the tap asked for
		// ListenInfoService.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ListenInfoService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run a started service itself, so one is built from the same intent
		// and given onCreate and onStartCommand with flags 0 and start id 1.
		service = Robolectric.buildService(ListenInfoService.class, start).create().startCommand(0, 1);
	}

	/** The microphone hears a programme; the app asks the backend and acts on the answer. */
	private void hear(String fingerprint) throws Exception {
		// Kept so the wait below can tell a newly shown dialog, the auto-mode notice, from one
		// that was already there.
		final Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(IAudioDNA.hear(fingerprint));
		// A manual-mode result starts an activity and an auto-mode result shows a dialog, so
		// either ends the wait; peek leaves the intent queued for the caller to pop.
		until(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
		// Lets the remaining posted UI updates, such as the label reset and the service stop, run
		// before the caller asserts.
		idle(200);
	}

	private static String text(FragmentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aTapListensAndTheRecognisedProgrammeOpensItsPageAndIsKept() throws Exception {
		// The uid is needed because Backend.interactions is keyed by the numeric user id.
		String uid = login(phone());
		FragmentActivity screen = listenScreen();
		screen.findViewById(R.id.listen_anim_1).performClick();
		// The label changes at the tap, before the service has even been created.
		assertEquals("正在识别", text(screen, R.id.listen_text));
		serviceStarts();

		hear(DRAMA);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewDetail.class.getName(), page.getComponent().getClassName());
		WebGoPageInfo info = (WebGoPageInfo) page.getSerializableExtra("goPageInfo");
		assertEquals("1", info.getId());
		assertEquals("http://static.example/wap/detail.html?id=1", info.getUrl());
		assertEquals("今晚八点 都市情感剧大结局", info.getPageTitle());
		// the screen is told and stops listening
		assertEquals("点击识别", text(screen, R.id.listen_text));
		// In manual mode a result also stops the service.
		assertEquals(ListenInfoService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The backend has the recognised content, id 1, recorded against this user.
		assertTrue(Backend.interactions.get(Integer.valueOf(uid)).containsKey(1));
		// Exactly one row, because cleanUp emptied the table after the previous test.
		assertEquals(1, ListenDB_dao.getListenInfo(MyApplication.listenDb).size());
	}

	@Test
	public void aRecognisedLotteryOpensItsShakePage() throws Exception {
		// Runs without logging in.
		listenScreen().findViewById(R.id.listen_anim_1).performClick();
		serviceStarts();
		hear("[{\"cpid\":\"c1\",\"md5\":\"fedcba9876543210fedcba9876543210\",\"type\":0}]");
		Intent shake = shadowOf(app).getNextStartedActivity();
		assertEquals(CopyOfShakeActivity.class.getName(), shake.getComponent().getClassName());
		assertEquals("7001", ((GoShakeInfo) shake.getSerializableExtra("goShakeInfo")).getId());
	}

	private static String playerTitle(Intent intent) {
		// Building the player from the intent proves the title travels in the intent and not only
		// the video URL.
		MPlayerActivity player = Robolectric.buildActivity(MPlayerActivity.class, intent).setup().get();
		return ((TextView) player.findViewById(R.id.video_titlebar_tv_title)).getText().toString();
	}

	@Test
	public void aRecognisedVideoPlaysWithItsTitleAlsoFromTheHistory() throws Exception {
		FragmentActivity screen = listenScreen();
		screen.findViewById(R.id.listen_anim_1).performClick();
		serviceStarts();
		hear(CLIP);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("http://download.example/files/clip.mp4", play.getStringExtra("videoUrl"));
		assertEquals("精彩片段回看", playerTitle(play));

		screen.findViewById(R.id.history_btn).performClick();
		// The history screen's intent is popped from the host activity that started it.
		ListenHistory history = Robolectric.buildActivity(ListenHistory.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		// Row 0 is the only record, built fresh with no convertView; a click on it replays the
		// stored video.
		list.getAdapter().getView(0, null, list).findViewById(R.id.contens_layout).performClick();
		assertEquals("精彩片段回看", playerTitle(shadowOf(history).getNextStartedActivity()));
	}

	@Test
	public void inAutoModeAResultOnlyShowsATopNoticeForThreeSeconds() throws Exception {
		FragmentActivity screen = listenScreen();
		// The switch turns auto mode on and starts the service without a tap on the listen button.
		screen.findViewById(R.id.listen_switch_btn).performClick();
		assertEquals("自动识别：开", text(screen, R.id.listen_switch_text));
		serviceStarts();

		hear(CLIP);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("3精彩片段回看", ((TextView) notice.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, notice.findViewById(R.id.gift_text).getVisibility());
		// In auto mode nothing is opened until the user acts on the notice.
		assertNull(shadowOf(app).getNextStartedActivity());
		// still listening, with the new-result marker up
		assertEquals("正在识别", text(screen, R.id.listen_text));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.new_listen_type).getVisibility());
		// A real sleep of 3300 ms passes the three-second display with 300 ms to spare, and idle
		// then runs what was posted to the main looper.
		Thread.sleep(3300);
		idle(200);
		assertFalse(notice.isShowing());

		hear(CLIP);
		Dialog again = ShadowDialog.getLatestDialog();
		// Clicking the notice's row both closes it and opens the player.
		again.findViewById(R.id.contens_layout).performClick();
		assertFalse(again.isShowing());
		assertEquals("精彩片段回看", playerTitle(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void theHistoryListsWhatWasHeardOpensItAndCanBeCleared() throws Exception {
		FragmentActivity screen = listenScreen();
		screen.findViewById(R.id.listen_anim_1).performClick();
		serviceStarts();
		hear(DRAMA);
		// Drains the page intent so it does not sit ahead of the history intent in the queue.
		shadowOf(app).getNextStartedActivity();

		screen.findViewById(R.id.history_btn).performClick();
		ListenHistory history = Robolectric.buildActivity(ListenHistory.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1今晚八点 都市情感剧大结局", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
		assertEquals("电影票两张", ((TextView) row.findViewById(R.id.gift_text)).getText().toString());
		assertEquals("都市情感剧>", ((TextView) row.findViewById(R.id.circle_title)).getText().toString());
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.day_1)).getText().toString());

		// The new statistics entry will land at index before, which the checks below read.
		int before = Backend.statistics.size();
		row.findViewById(R.id.contens_layout).performClick();
		assertEquals(WebviewDetail.class.getName(),
				shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		// The statistics call runs off the main thread, so the test waits for it to arrive.
		until(() -> Backend.statistics.size() > before);
		assertEquals("1", Backend.statistics.get(before).get("id").getAsString());
		// The test pins the type value 4 that an open from the listen history sends.
		assertEquals(4, Backend.statistics.get(before).get("type").getAsInt());

		// Clearing empties the list and the database, and hides the clear button.
		history.findViewById(R.id.rightImg).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, history.findViewById(R.id.rightImg).getVisibility());
		assertEquals(0, ListenDB_dao.getListenInfo(MyApplication.listenDb).size());
	}

	private static ListView historyList(InteractiveHistorys h) {
		// PullToRefreshListView wraps the real ListView; the adapter and rows belong to
		// getRefreshableView.
		return ((PullToRefreshListView) h.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	private static String rowText(ListView list, int position, int id) {
		// The row is built fresh from the adapter, so it shows what the adapter binds, whatever
		// the layout.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theInteractionHistoryListsWhatTheUserTookPartInNewestFirst() throws Exception {
		login(phone());
		// the user comments on one content page and shares another, as those pages do
		assertTrue(DataPost.getUsetComment(app, "1", "好看", 1, 0, "").length() > 0);
		DataPost.addStatistics(app, "2", 2);

		// The services are bound before MainActivity is built.
		Host.bindServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_my).performClick();
		// Gives the tab switch time to show the view that holds interaction_history.
		idle(300);
		main.findViewById(R.id.interaction_history).performClick();
		InteractiveHistorys history = open(main, InteractiveHistorys.class);
		final ListView list = historyList(history);
		// The adapter is set only once the history has loaded in the background.
		until(() -> list.getAdapter() != null);
		// Two rows, one for the comment and one for the share.
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: row 0 is the share of content 2, which the click below confirms by opening
		// id 2.
		assertEquals("周末综艺投票：谁是本期最佳", rowText(list, 0, R.id.interactive_history_title));
		assertEquals("已结束", rowText(list, 0, R.id.interactive_history_golds1));
		assertEquals("进行中", rowText(list, 1, R.id.interactive_history_golds2));

		list.getAdapter().getView(0, null, list).findViewById(R.id.history_layout).performClick();
		WebGoPageInfo info = (WebGoPageInfo) started(history, WebviewDetail.class).getSerializableExtra("goPageInfo");
		assertEquals("2", info.getId());
		assertEquals("http://static.example/wap/detail.html?id=2", info.getUrl());
	}

	@Test
	public void aRefreshThatFailsSaysSoAndEndsTheSpinner() throws Exception {
		String phone = phone();
		login(phone);
		InteractiveHistorys history = Robolectric.buildActivity(InteractiveHistorys.class).setup().get();
		final ListView list = historyList(history);
		until(() -> list.getAdapter() != null);

		// logging in on another phone ends this login
		DataPost.login(app, phone, "123456");
		PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.pullToRefreshListView);
		// After the session has ended, the refresh's request fails.
		pull.doPullRefreshing(false, 0);
		until(() -> "暂无任何数据".equals(ShadowToast.getTextOfLatestToast()));
		idle(200);
		// The header's hint is back to its idle text, which shows the refresh has ended.
		assertEquals("下拉可以刷新", ((TextView) pull.findViewById(R.id.pull_to_refresh_header_hint_textview))
				.getText().toString());
	}
}
