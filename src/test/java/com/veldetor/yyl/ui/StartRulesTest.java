package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The checks MainActivity makes at start. */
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
	public void aServerVersionNewerPartByPartIsOffered() throws Exception {
		MyApplication.VERSION_CODE = "0.9.10"; // installed; the server offers 1.0.0
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString()
				.startsWith("发现新版本：\n" + Backend.seed.getAsJsonObject("version").get("code").getAsString()));
	}
}
