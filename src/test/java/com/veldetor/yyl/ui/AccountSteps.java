/*
 * Helpers that act as the user for the account tests. They open Login and pick its pager pages,
 * type into fields, and click. They then poll the main looper until a toast, a finished activity,
 * a started activity or a text appears. newUser and login put a user into the process-wide user
 * database that storedUser reads back, and loggedOut empties it, so tests call loggedOut around
 * themselves. MediaStoreScan answers the provider call that the camera flow makes when it scans a
 * file.
 */
package com.veldetor.yyl.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** What the account and profile tests do as the user: the Login pager, waiting for answers. */
final class AccountSteps {

	/**
	 * Seeded from the clock so that separate runs start at different numbers, then incremented
	 * atomically so each call gets a new value.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private AccountSteps() {
	}

	/** A phone number no other test uses, accepted by the app's pattern. */
	static String freshPhone() {
		// The counter is padded to eight digits after 139: a counter at 123456 becomes 123457 and
		// gives 13900123457, which keeps the number at 11 digits while the counter stays below
		// 10^8.
		return String.format("139%08d", phones.incrementAndGet());
	}

	/** Runs the main looper (and its delayed posts) until the condition holds, at most about 10 s. */
	static void until(Callable<Boolean> condition) throws Exception {
		// Each of the 200 rounds idles the main looper by 100 ms of scheduler time, which also
		// runs posts delayed by up to that much. It then sleeps 50 ms of real time so worker
		// threads can answer; 200 × 50 ms gives the ten seconds.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		// One last check after the loop, so a condition that never held fails with "timed out"
		// instead of returning silently.
		assertTrue("timed out", condition.call());
	}

	/** Signed in, and the login thread done: until then the service ignores a logout. */
	static boolean signedIn(XmppClientService xmpp) throws Exception {
		// mConnectingThread is private, so it is read by reflection; null means no login thread is
		// running.
		Field connecting = XmppClientService.class.getDeclaredField("mConnectingThread");
		connecting.setAccessible(true);
		return xmpp.isAuthenticated() && connecting.get(xmpp) == null;
	}

	static void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static void untilFinished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The next activity `from` starts of class cls (others it starts meanwhile, e.g. SignIn, are passed over). */
	static Intent untilStarted(final Activity from, final Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Every poll drains all intents started so far and passes over those of other
				// classes. If several match, the last one drained wins, and drained intents are
				// gone for any later call.
				for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
						next[0] = i;
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the activity `from` started of class cls, with the intent it was started with. */
	static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		// setup runs create, start and resume and makes the activity visible, with the very intent
		// the app built.
		return Robolectric.buildActivity(cls, untilStarted(from, cls)).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void untilText(final View root, final int id, final String expected) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(root, id));
			}
		});
	}

	/** The Login screen, as MainActivity and every "login first" caller opens it. */
	static Login openLogin() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	/** Page 0 register, 1 login, 2 forgot password of the Login pager. */
	static View page(Login login, int position) {
		// Page fragments of a FragmentPagerAdapter are tagged "android:switcher:<pager
		// id>:<position>", so the page is looked up by that tag; it has a view only once the pager
		// has created it.
		return login.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + com.veldetor.yyl.R.id.viewPager + ":" + position).getView();
	}

	static void type(View page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/** Logs in through the Login screen and waits until it closes. */
	static UserInfo login(String account, String password) throws Exception {
		Login login = openLogin();
		View page = page(login, 1);
		type(page, com.veldetor.yyl.R.id.login_phone, account);
		type(page, com.veldetor.yyl.R.id.login_password, password);
		page.findViewById(com.veldetor.yyl.R.id.login_btn).performClick();
		// Waiting for the screen to finish means storedUser reads the database only after the
		// login flow is over.
		untilFinished(login);
		return storedUser();
	}

	/** A new user, registered and stored as the logged-in user the way RegisterFragment does it. */
	static UserInfo newUser(String name) throws Exception {
		// Clearing first leaves the new user as the only stored one, which is what storedUser then
		// returns.
		loggedOut();
		Context app = RuntimeEnvironment.getApplication();
		String phone = freshPhone();
		DataPost.pushSMSCode(app, "1", phone);
		// The backend keeps the code it issued for the phone, so registration uses the right code;
		// every user made here has password 123456.
		JSONArray reply = DataPost.register(app, "1", phone, Backend.smsCode(phone), name, "123456");
		UserDB_dao.addUserInfo(DataAnalysis.json2UserLogin(reply), User.class, MyApplication.userDb);
		return storedUser();
	}

	static UserInfo storedUser() throws Exception {
		return UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
	}

	/** The device's media store, as far as the camera intent needs it: scanning a file names the file. */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The bundle maps Intent.EXTRA_STREAM to a file URI built from arg, the path being
			// scanned.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider methods answer nothing: onCreate succeeds, query and insert give
		 * null, and delete and update change 0 rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Forgets any user a former test left in the process-wide user database. */
	static void loggedOut() throws Exception {
		UserDB_dao.deleteAll(User.class, MyApplication.userDb);
	}
}
