package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** Jobs 20 and 22: the daily sign-in MainActivity offers, the shake pass code. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	public void noUser() throws Exception {
		loggedOut();
		Host.bindServices();
	}

	@After
	public void logOut() throws Exception {
		loggedOut();
	}

	@Test
	public void theFirstSignInOfTheDayGivesItsCoinsAndCloses() throws Exception {
		UserInfo me = newUser("签到" + freshPhone().substring(7));
		int before = Backend.user(me.getUid()).score;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SignIn signIn = open(main, SignIn.class);
		View root = signIn.getWindow().getDecorView();
		assertEquals("今日签到领取5金币", text(root, R.id.progress_context));

		signIn.findViewById(R.id.signin_btn).performClick();
		untilText(root, R.id.signin_btn, "已领取5金币");
		assertTrue(text(root, R.id.progress_context).startsWith("您已连续签到1天"));
		untilFinished(signIn);
		assertEquals(before + 5, Backend.user(me.getUid()).score);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Backend.user(me.getUid()).signDate);
	}

	@Test
	public void theRightPassCodeOpensTheShakeAWrongOneIsRefused() throws Exception {
		// What the H5 page hands the bridge's "shakePrize" handler, which opens CarnetActivity.
		GoShakeInfo info = new Gson().fromJson("{\"id\":\"7001\",\"is_verify\":1,\"verify_code\":\"6688\","
				+ "\"time_interval\":\"5\",\"times_limit\":3,\"prize_type\":\"2\"}", GoShakeInfo.class);
		Bundle extras = new Bundle();
		extras.putSerializable("goShakeInfo", info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarnetActivity.class).putExtras(extras);
		CarnetActivity carnet = Robolectric.buildActivity(CarnetActivity.class, intent).setup().get();
		View root = carnet.getWindow().getDecorView();

		type(root, R.id.carnet_edittext, "1234");
		carnet.findViewById(R.id.carnet_btn).performClick();
		untilToast("通关密码输入错误");
		type(root, R.id.carnet_edittext, "6688");
		carnet.findViewById(R.id.carnet_btn).performClick();
		CopyOfShakeActivity shake = open(carnet, CopyOfShakeActivity.class);
		assertTrue(carnet.isFinishing());
		assertEquals("7001", ((GoShakeInfo) shake.getIntent().getSerializableExtra("goShakeInfo")).getId());
	}
}
