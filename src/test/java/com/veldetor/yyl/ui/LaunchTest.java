package com.veldetor.yyl.ui;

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

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The launch job, from the manifest's launcher to the four tabs of MainActivity. */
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
		for (Class<?> screen : new Class<?>[] { Guide.class, LoadingActivity.class }) {
			Field htmlUrl = screen.getDeclaredField("htmlUrl");
			htmlUrl.setAccessible(true);
			htmlUrl.set(null, MyApplication.wap);
		}
	}

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets the app's worker threads answer and the main looper run for the given time. */
	private static void idle(long seconds) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(seconds * 1000 / 30, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	@Test
	public void aNewUserGoesThroughTheGuideALaterLaunchThroughTheSplashToTheFourTabs() throws Exception {
		Host.bindServices();
		int runsBefore = Backend.appRuns.size();

		Activity guide = next(Robolectric.buildActivity(OpenActivity.class).setup().get(), Guide.class);
		guide.findViewById(R.id.guide_goin).performClick();
		Activity main = next(guide, MainActivity.class);
		idle(2);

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
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Backend.appRuns.size() > runsBefore);
		assertNotNull(ACache.get(main).getAsJSONObject("TopicSetting"));

		// a changed and a missing H5 file get the server's content at the next start
		File index = new File(MyApplication.wap, "index.html"), detail = new File(MyApplication.wap, "detail.html");
		byte[] indexServed = readAllBytes(index.toPath()), detailServed = readAllBytes(detail.toPath());
		write(index.toPath(), "<html/>".getBytes("UTF-8"));
		assertTrue(detail.delete());
		Activity loading = next(Robolectric.buildActivity(OpenActivity.class).setup().get(), LoadingActivity.class);
		idle(6);
		next(loading, MainActivity.class);
		assertTrue(new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg").exists());
		assertArrayEquals(indexServed, readAllBytes(index.toPath()));
		assertArrayEquals(detailServed, readAllBytes(detail.toPath()));
	}
}
