/*
 * A Robolectric walk through the app's startup, run twice in one test against the backend
 * replacement. follow launches whatever activity the previous one started, idle advances the main
 * looper and lets background threads deliver, and show prints the visible texts of the current
 * screen and saves a 480x800 PNG of it. The first pass pages the guide to its end and enters; the
 * second starts OpenActivity again and waits for it to move on by itself. Both passes end in
 * showTabs, which clicks every bottom tab.
 */
package com.veldetor.yyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetor.yyl.ui.MainActivity;
import com.veldetor.yyl.ui.OpenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric against the backend replacement, from the manifest's
 * launcher to MainActivity, twice (a first run through the guide, a later one through the splash),
 * printing each screen's visible texts and writing a PNG of each under target/screens/.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Screen counter shared by every show call; it is never reset, so screenshot names from both
	 * runs stay in capture order.
	 */
	private int shot;

	/**
	 * Static and run once per class, because the application object already contacts the backend
	 * when it is created.
	 */
	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Test
	public void start() throws Exception {
		// Bound before any activity starts, so each bindService the screens make receives the
		// already-created service.
		Host.bindServices();
		new File("target/screens").mkdirs();

		System.out.println("== first run");
		Activity guide = follow(Robolectric.buildActivity(OpenActivity.class).setup().get());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vPager);
		// Jumps straight to the last guide page, for example index 3 of 4, where the enter button
		// sits.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle(1);
		show(guide);
		guide.findViewById(R.id.guide_goin).performClick();
		// The click starts the next activity only as an intent; follow turns it into a running
		// activity.
		showTabs(follow(guide));

		System.out.println("== later run");
		// A second OpenActivity in the same test; this time it takes the other path, and idle(6)
		// lets its delay pass before following on.
		Activity loading = follow(Robolectric.buildActivity(OpenActivity.class).setup().get());
		idle(6);
		showTabs(follow(loading));
	}

	/** Starts the activity the given one started, and shows it. */
	private Activity follow(Activity from) throws Exception {
		// This takes the intent out of the started-activity queue; if nothing was started, next is
		// null and the following line fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent is passed to the activity under construction, so the extras the
		// previous screen put in it reach it.
		Activity to = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		idle(2);
		show(to);
		return to;
	}

	private void showTabs(Activity main) throws Exception {
		for (int id : new int[] { R.id.tab_btn_web_home, R.id.tab_btn_home, R.id.tab_btn_find, R.id.tab_btn_my }) {
			main.findViewById(id).performClick();
			idle(2);
			show(main);
			// An activity a tab starts, such as a login screen, is only named, not followed;
			// reading it also clears it so the next tab starts with an empty queue.
			Intent login = shadowOf(main).getNextStartedActivity();
			if (login != null) {
				System.out.println("-- opens " + login.getComponent().getShortClassName());
			}
		}
	}

	/**
	 * First moves Robolectric's clock forward by the given seconds, then does 20 rounds of a 100
	 * ms real sleep plus a looper pass. This is about 2 s of wall time in which network threads
	 * can post their results to the main thread.
	 */
	private void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// If interrupted, the remaining rounds are skipped rather than the interruption
				// being passed on.
				return;
			}
			ShadowLooper.idleMainLooper();
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// For example, the third capture of MainActivity is named "03-MainActivity", which sorts
		// in the order the screens were taken.
		String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
		System.out.println("-- screen " + name);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(texts);
		// The window is measured and laid out to a fixed phone-sized box first, because a decor
		// view that was never laid out would draw at zero size.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void collect(View view, StringBuilder texts) {
		// A view that is not shown, together with its whole subtree, adds no text, so only what is
		// visible on screen is printed.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews are skipped so the printed line holds no empty brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
