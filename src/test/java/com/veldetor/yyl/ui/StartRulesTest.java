/*
 * A single Robolectric test shows that a splash picture saved at one start is not downloaded again
 * after a simulated restart. The test clears MyApplication.loading_updateTime, lets
 * LoadingActivity save the picture, and stamps the file with a fixed modification time. It then
 * clears the static again and reruns the application's onCreate and LoadingActivity. A rewrite
 * would change the modification time, so an unchanged stamp means no second fetch.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The checks the app makes at start. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	public void noUser() throws Exception {
		loggedOut();
		Host.bindServices();
	}

	@Test
	public void aSplashPictureFetchedBeforeIsNotFetchedAgainAfterARestart() throws Exception {
		MyApplication.loading_updateTime = 0; // set once the picture is saved, maybe by an earlier test
		Robolectric.buildActivity(LoadingActivity.class).setup();
		final File picture = new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
		until(() -> picture.exists() && MyApplication.loading_updateTime != 0);
		Thread.sleep(500); // the saving thread may still be closing the file
		// A fixed time in milliseconds since the epoch, far from the real write time, so any
		// rewrite shows as a different lastModified.
		long fetched = 1500000000000L;
		picture.setLastModified(fetched);

		MyApplication.loading_updateTime = 0; // a new process starts with the statics unset
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// Forty rounds, each idling the main looper 100 ms and sleeping 50 ms, give a background
		// download the time to finish if one starts.
		for (int i = 0; i < 40; i++) { // time for getLoadingPic and a download
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(fetched, picture.lastModified());
	}
}
