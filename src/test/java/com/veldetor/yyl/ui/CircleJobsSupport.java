/*
 * Helpers for the circle, topic and search tests. Users are registered and logged in through
 * DataPost as the screens do, and kept in the user database that outlives each test. Activities
 * and fragments are started, given time for their worker-thread loads, and only then made visible.
 * Other helpers read screens as a user sees them: they gather visible texts from views and adapter
 * rows, tap rows, and pull or scroll pull-to-refresh lists. next and started consume the
 * activity's queue of started intents one at a time, so each must follow the click that started
 * the wanted screen.
 */
package com.veldetor.yyl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Helpers shared by the circle, topic and search job tests. */
final class CircleJobsSupport {

	/**
	 * Clock-seeded counter for the 139 numbers used by newUser.
	 */
	private static int nextPhone = (int) (System.nanoTime() % 100000);

	private CircleJobsSupport() {
	}

	/** Lets worker threads answer and the main looper run, about ms milliseconds. */
	static void idle(long ms) {
		// Integer division rounds down: 120 ms gives two rounds of 50 ms, and anything under 50
		// runs none.
		for (int i = 0; i < ms / 50; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, so callers need not declare it.
				throw new RuntimeException(e);
			}
		}
	}

	/** Leaves no stored user (the user database outlives a test, as on a device). */
	static void logout() throws Exception {
		UserDB_dao.deleteAll(User.class, MyApplication.userDb);
	}

	/** Logs in as the Login screen does (DataPost.login, json2UserLogin, UserDB_dao), after a logout. */
	static UserInfo login(String mobile) throws Exception {
		logout();
		JSONArray reply = DataPost.login(RuntimeEnvironment.getApplication(), mobile, "123456");
		// 100 is the success code that checkIsSuccess reports; any other code fails the test here.
		assertEquals("100", DataAnalysis.checkIsSuccess(reply));
		UserInfo user = DataAnalysis.json2UserLogin(reply);
		UserDB_dao.addUserInfo(user, User.class, MyApplication.userDb);
		return user;
	}

	/** Registers a fresh user (as RegisterFragment does) with the given nickname and logs it in. */
	static UserInfo newUser(String name) throws Exception {
		// The % 100000000 keeps the counter to eight digits: a counter at 345 gives 13900000345.
		String mobile = "139" + String.format("%08d", nextPhone++ % 100000000);
		DataPost.pushSMSCode(RuntimeEnvironment.getApplication(), "1", mobile);
		JSONArray reply = DataPost.register(RuntimeEnvironment.getApplication(), "1", mobile,
				Backend.smsCode(mobile), name, "123456");
		assertEquals("100", DataAnalysis.checkIsSuccess(reply));
		// The login goes through login, which clears any stored user first, so the new user is the
		// only one stored.
		return login(mobile);
	}

	/** The activity from's last start asked for, checked to be of class expected, set up. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// start, not this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return show(expected, intent).get();
	}

	/**
	 * Starts the activity with intent and lets its first requests answer before its window is laid
	 * out: the screens fill their lists on worker threads, which a layout pass in between would
	 * catch half done.
	 */
	static <T extends Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
		// The activity is created, started and resumed but not yet visible, so no layout pass runs
		// while its lists fill.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
		// One second lets the first requests answer; visible then attaches the window and lays it
		// out.
		idle(1000);
		return c.visible();
	}

	/** The next started activity's intent, checked to go to expected. */
	static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps item position of a list or grid as the user would. */
	static void tapItem(AdapterView<?> list, int position) {
		// The row is built fresh from the adapter, with no recycled view, so this works whether or
		// not the row is on screen; the item id also comes from the adapter.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Texts of all visible TextViews under v. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out; buttons count too, since they are TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Texts of the rows the adapter of list builds. */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// Every adapter position is built, not only the rows on screen, and header and footer
		// entries of a wrapping list adapter are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** Drags a finger up over v (a pull-to-refresh view at the end of its content) and lets go. */
	static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag starts in the middle, 10 px above the bottom edge.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, 10 ms apart, drag 400 px up; the finger lifts at 200 ms, 400 px
		// above the start.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Drags a finger down over v (a pull-to-refresh view at the top of its content) and lets go. */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag starts in the middle, 10 px below the top edge.
		float x = v.getWidth() / 2f, y = 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px drag 400 px down before the finger lifts at 200 ms.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 400, 0));
	}

	/** The list of a pull-to-refresh list view. */
	static ListView list(View pullToRefreshListView) {
		return ((PullToRefreshListView) pullToRefreshListView).getRefreshableView();
	}

	/** Rows of list that hold data (headers and footers left out). */
	static int rows(ListView list) {
		// For example, 22 adapter entries with one header and one footer give 20 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Flings list to its end and lets the scroll stop there, as the user does to load more. */
	static void scrollToEnd(View pullToRefreshListView) {
		ListView list = list(pullToRefreshListView);
		// Selects the last entry before the footers: a count of 21 with one footer selects
		// position 19.
		list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
		idle(200);
		((PullToRefreshListView) pullToRefreshListView).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle(1000);
	}

	/** The position in list of the first row showing text, or -1. */
	static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows whose getView returns null are skipped, and -1 means no row showed the text.
			if (row != null && texts(row).contains(text))
				return i;
		}
		return -1;
	}

	/** Scrolls the list to its top and pulls it down to reload. */
	static void refresh(View pullToRefreshListView) {
		// pullDown acts on a list already at its top, so the selection and a short idle come
		// first.
		list(pullToRefreshListView).setSelection(0);
		idle(200);
		pullDown(pullToRefreshListView);
		idle(1000);
	}

	/** MainActivity on its "my" tab (the user centre) for the stored user. */
	static MainActivity userCentre() {
		// The services are bound before MainActivity starts, and the activity is given no intent.
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		// After the tab switch, 1.5 s lets the user centre load.
		main.findViewById(R.id.tab_btn_my).performClick();
		idle(1500);
		return main;
	}

	/**
	 * The page fragment in an activity of its own, as a screen hosting it would show it; its first
	 * load answers before the window is laid out (see show).
	 */
	static <F extends Fragment> F host(F page) {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).create().start()
				.postCreate(null).resume();
		// The fragment goes into the activity's content view, and executePendingTransactions
		// commits it at once so its view exists before the idle.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		idle(1500);
		// The window is made visible only after the load, for the same reason as in show.
		c.visible();
		return page;
	}
}
