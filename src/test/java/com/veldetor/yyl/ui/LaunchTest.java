/*
 * Robolectric tests of starting the app: from OpenActivity through Guide on a first run or
 * LoadingActivity later, on to MainActivity's four tabs, plus the H5 package update checked at
 * start. The servers come up once per class through Host.start(), and each test calls
 * Host.bindServices. freshStatics resets the start screens' static H5 folder before every test.
 * next() follows each started intent and idle() lets the app's threads answer. offer() edits
 * Backend.seed to offer a newer package, and the update test restores the seed in a finally block.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.until;
import static java.nio.file.Files.readAllBytes;
import static java.nio.file.Files.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Backend;
import backend.Files;

/** The launch job, from the manifest's launcher to the four tabs of MainActivity, and the H5 updates at start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	/** Robolectric keeps classes loaded from test to test, each with new folders: the start screens' H5 folder, read at
	 * class load, is this test's. */
	@Before
	public void freshStatics() throws Exception {
		// Guide and LoadingActivity each keep a private static htmlUrl.
		for (Class<?> screen : new Class<?>[] { Guide.class, LoadingActivity.class }) {
			Field htmlUrl = screen.getDeclaredField("htmlUrl");
			htmlUrl.setAccessible(true);
			// The field is static, so null is passed as the target; it gets this test's
			// MyApplication.wap.
			htmlUrl.set(null, MyApplication.wap);
		}
	}

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		// Robolectric only records the started intent, so the class is checked here and the
		// activity is then built from that same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets the app's worker threads answer and the main looper run for the given time. */
	private static void idle(long seconds) throws InterruptedException {
		// Thirty rounds, each moving the main looper on by seconds * 1000 / 30 ms. For idle(2)
		// that is 66 ms a round, about 1980 ms in all, with integer division dropping the rest.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(seconds * 1000 / 30, TimeUnit.MILLISECONDS);
			// A real 50 ms sleep each round gives the app's worker threads time to reply; the main
			// looper then runs what they posted.
			Thread.sleep(50);
		}
	}

	@Test
	public void aNewUserGoesThroughTheGuideALaterLaunchThroughTheSplashToTheFourTabs() throws Exception {
		Host.bindServices();
		// Noted first, so the later assert shows this launch reported at least one run to the
		// backend.
		int runsBefore = Backend.appRuns.size();

		// On a first launch OpenActivity goes to Guide.
		Activity guide = next(Robolectric.buildActivity(OpenActivity.class).setup().get(), Guide.class);
		guide.findViewById(R.id.guide_goin).performClick();
		Activity main = next(guide, MainActivity.class);
		idle(2);

		// Going past the guide starts XmppClientService.
		assertEquals(XmppClientService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("首页", ((TextView) main.findViewById(R.id.tab_btn_web_home)).getText().toString());
		main.findViewById(R.id.tab_btn_home).performClick();
		idle(1);
		assertTrue(main.findViewById(R.id.home_hot_tab).isShown());
		main.findViewById(R.id.tab_btn_find).performClick();
		idle(1);
		assertTrue(main.findViewById(R.id.hands_bg).isShown());
		main.findViewById(R.id.tab_btn_my).performClick();
		idle(1);
		// The my tab without a signed-in user starts Login.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Backend.appRuns.size() > runsBefore);
		// Start-up has cached TopicSetting.
		assertNotNull(ACache.get(main).getAsJSONObject("TopicSetting"));

		// a changed and a missing H5 file get the server's content at the next start
		File index = new File(MyApplication.wap, "index.html"), detail = new File(MyApplication.wap, "detail.html");
		byte[] indexServed = readAllBytes(index.toPath()), detailServed = readAllBytes(detail.toPath());
		// The home page is overwritten and the detail page removed, so the next start must restore
		// both from the server.
		write(index.toPath(), "<html/>".getBytes("UTF-8"));
		assertTrue(detail.delete());
		// A later launch goes to LoadingActivity instead of Guide.
		Activity loading = next(Robolectric.buildActivity(OpenActivity.class).setup().get(), LoadingActivity.class);
		idle(6);
		next(loading, MainActivity.class);
		// The splash image was saved under ImgPath with the img_name file name.
		assertTrue(new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg").exists());
		assertArrayEquals(indexServed, readAllBytes(index.toPath()));
		assertArrayEquals(detailServed, readAllBytes(detail.toPath()));
	}

	/** A zip whose H5 home page says text. */
	private static byte[] h5(String text) throws Exception {
		// Builds the zip in memory with one entry, wap/index.html.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("wap/index.html"));
		zip.write(("<html><body>" + text + "</body></html>").getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}

	/** The backend offers this file as the newest H5 package: a whole one (isComplete 1) or a patch (0). */
	private static void offer(String name, byte[] data, int isComplete) throws Exception {
		// The file is put where the backend serves uploads from.
		write(new File(Files.uploads, name).toPath(), data);
		synchronized (Backend.class) {
			// deepCopy leaves the seeded object itself untouched, so the test can put it back.
			JsonObject html = Backend.seed.getAsJsonObject("htmlVersion").deepCopy();
			// The code is set to a fixed value expected to be newer than the app's own, with
			// downloadUrl pointing at the file and isComplete choosing a whole package or a patch.
			html.addProperty("code", "209901010000");
			html.addProperty("downloadUrl", "http://download.example/files/" + name);
			html.addProperty("isComplete", isComplete);
			Backend.seed.add("htmlVersion", html);
		}
	}

	private static void untilHome(final String text) throws Exception {
		final File index = new File(MyApplication.wap, "index.html");
		// Polls until the unpacked home page contains text.
		until(() -> index.exists() && new String(readAllBytes(index.toPath()), "UTF-8").contains(text));
	}

	@Test
	public void aNewerH5PackageOrAPatchOfferedAtStartIsDownloadedCheckedAndUnpacked() throws Exception {
		Host.bindServices();
		Activity guide = Robolectric.buildActivity(Guide.class).setup().get(); // puts the app's own package in place
		// Kept, so the finally block can restore the offer for later tests.
		JsonElement seeded = Backend.seed.get("htmlVersion");
		try {
			// A whole package is offered first; going past the guide to MainActivity makes the app
			// fetch and unpack it.
			offer("wap_2.zip", h5("第二版"), 1);
			guide.findViewById(R.id.guide_goin).performClick();
			next(guide, MainActivity.class);
			untilHome("第二版");

			ByteArrayOutputStream patch = new ByteArrayOutputStream();
			// The patch is a jbsdiff diff from the app's wap_local.zip to the third package; it
			// only applies if the app keeps that file as the current package.
			Diff.diff(readAllBytes(new File(MyApplication.Path, "wap_local.zip").toPath()), h5("第三版"), patch);
			offer("wap_3.patch", patch.toByteArray(), 0);
			// Building MainActivity again makes the app check for updates and apply the patch.
			Robolectric.buildActivity(MainActivity.class).setup();
			untilHome("第三版");
		} finally {
			synchronized (Backend.class) {
				Backend.seed.add("htmlVersion", seeded);
			}
		}
	}
}
