/*
 * Drives the profile screens under Robolectric against servers started once per class: the 我的 tab,
 * its background picker, profile editing, another user's page, the at-me list and the wallet.
 * Every test starts with no signed-in user and the services bound, and logs out again afterwards.
 * AccountSteps supplies the sign-up, login and polling helpers. Tests act on real views and hand
 * the results of started activities back by hand. They then check both what the screen shows and
 * what Backend holds for the user.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Backend;

/** Own profile, its background, edit profile, another user's page, wallet. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@After
	public void logOut() throws Exception {
		loggedOut();
	}

	@Before
	public void noUser() throws Exception {
		// Logging out before each test as well as after it keeps a user left over from an earlier
		// test from leaking in.
		loggedOut();
		Host.bindServices();
	}

	/** MainActivity on the "我的" tab; returns the tab's view. */
	private static View myTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_btn_my).performClick();
		// A one-element array carries the view out of the anonymous Callable, which can capture
		// only effectively final locals.
		final View[] tab = new View[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the fragment tagged 我的 exists and has a view; a missing fragment
				// counts as not ready, not as a failure.
				tab[0] = main.getSupportFragmentManager().findFragmentByTag("我的") == null ? null
						: main.getSupportFragmentManager().findFragmentByTag("我的").getView();
				return tab[0] != null;
			}
		});
		return tab[0];
	}

	/** A picture in the gallery, as PhotoWallActivity hands its path back. */
	private static String picture(int w, int h) throws Exception {
		// The nanoTime suffix gives each call its own file in the app's image directory; the JPEG
		// is a blank RGB image of the requested size.
		File f = new File(MyApplication.ImgPath, "pick_" + System.nanoTime() + ".jpg");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	@Test
	public void ownProfileShowsTheStoredUserAndTheServersCounters() throws Exception {
		// The name's suffix is the fresh phone number from index 7 on, so each test's user
		// differs.
		UserInfo me = newUser("我" + freshPhone().substring(7));
		// Following user 10001 before the tab opens makes the follow counter read 1.
		DataPost.memberFollow(RuntimeEnvironment.getApplication(), 10001, 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = myTab(main);
		assertEquals(me.getUserName(), text(tab, R.id.user_name));
		// Counters show the number, a newline, then the label; untilText polls for the follow
		// count, while the post count is read at once.
		untilText(tab, R.id.user_attention, "1\n关注");
		assertEquals("0\n图文", text(tab, R.id.user_post));

		tab.findViewById(R.id.user_post).performClick();
		// Posts open OtherUserActivity with the user's own uid as an int detail extra; fans open
		// the friends list with type fans and the uid as a string.
		assertEquals(Integer.parseInt(me.getUid()), untilStarted(main, OtherUserActivity.class).getIntExtra("detail", -1));
		tab.findViewById(R.id.user_fans).performClick();
		Intent fans = untilStarted(main, HomeRecommendFriendsActivity.class);
		assertEquals("fans", fans.getStringExtra("type"));
		assertEquals(me.getUid(), fans.getStringExtra("uid"));
	}

	@Test
	public void aPickedOrTakenBackgroundIsShownUploadedAndSaved() throws Exception {
		final UserInfo me = newUser("背景" + freshPhone().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main).findViewById(R.id.user_center_bg).performClick();
		Intent wall = untilStarted(main, PhotoWallActivity.class);
		// The background picker is opened with type 5.
		assertEquals(5, wall.getIntExtra("type", 0));

		// A result with code 11 and a paths extra sets the background view at once; the test then
		// waits until the stored user's bgPic is non-empty and equals the backend's.
		shadowOf(main).receiveResult(wall, 11, new Intent().putExtra("paths", picture(1000, 500)));
		assertNotNull(UserCenter.user_center_bg.getDrawable());
		until(() -> storedUser().getBgPic().length() > 0 && storedUser().getBgPic().equals(Backend.user(me.getUid()).bgPic));
		final String picked = storedUser().getBgPic();

		// MediaStoreScan is registered under the MediaStore authority so the camera path's
		// media-store calls have a provider to reach.
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		shadowOf(main).receiveResult(wall, 8, new Intent()); // the wall's camera tile
		Intent camera;
		// Other starts may be queued ahead of it, so the queue is drained until the image-capture
		// request.
		do
			camera = shadowOf(main).getNextStartedActivityForResult().intent;
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's work is done here by writing an 800 by 600 JPEG to the EXTRA_OUTPUT file,
		// then returning RESULT_OK with no data.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// The new background must differ from the picked one and again match the backend.
		until(() -> !storedUser().getBgPic().equals(picked) && storedUser().getBgPic().equals(Backend.user(me.getUid()).bgPic));
	}

	@Test
	public void editProfileSendsTheChangedFieldsAndTheNewAvatar() throws Exception {
		UserInfo me = newUser("编辑" + freshPhone().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main).findViewById(R.id.user_compile_message).performClick();
		UserEditingActivity edit = open(main, UserEditingActivity.class);
		View root = edit.getWindow().getDecorView();
		String name = "改名" + freshPhone().substring(7);
		type(root, R.id.user_name, name);
		// The user_sex_g button must end up as gender 2 on the server.
		edit.findViewById(R.id.user_sex_g).performClick();
		edit.findViewById(R.id.user_city).performClick();
		((WheelView) edit.findViewById(R.id.mViewProvince)).setCurrentItem(1);
		edit.findViewById(R.id.select_btn).performClick();
		String city = text(root, R.id.user_city);
		edit.findViewById(R.id.user_birthday).performClick();
		PopupWindow date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) date.getContentView().findViewById(R.id.year)).setCurrentItem(2000 - 1900);
		date.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(text(root, R.id.user_birthday).startsWith("2000-"));

		edit.findViewById(R.id.user_avatar_layout).performClick();
		Intent wall = untilStarted(edit, PhotoWallActivity.class);
		// From the editor the picker opens with type 3; result code 8 with a paths extra leads to
		// a crop request, and the cropped bitmap becomes the new avatar.
		assertEquals(3, wall.getIntExtra("type", 0));
		shadowOf(edit).receiveResult(wall, 8, new Intent().putExtra("paths", picture(300, 300)));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		// Saving must show 修改成功 and finish the editor; the server then holds each edited field,
		// and the stored user has the server's name and avatar.
		edit.findViewById(R.id.righttitle).performClick();
		untilToast("修改成功");
		assertTrue(edit.isFinishing());
		Backend.User u = Backend.user(me.getUid());
		assertEquals(name, u.username);
		assertEquals(2, u.gender);
		assertEquals(city, u.location);
		assertEquals(text(root, R.id.user_birthday), u.birthday);
		assertTrue(u.avatar, u.avatar.length() > 0);
		assertEquals(name, storedUser().getUserName());
		assertEquals(u.avatar, storedUser().getAvatar());
	}

	@Test
	public void aNewNameIsSavedAfterTheAvatarCameraIsCancelled() throws Exception {
		UserInfo me = newUser("编辑" + freshPhone().substring(7));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main).findViewById(R.id.user_compile_message).performClick();
		UserEditingActivity edit = open(main, UserEditingActivity.class);
		String name = "改名" + freshPhone().substring(7);
		type(edit.getWindow().getDecorView(), R.id.user_name, name);

		edit.findViewById(R.id.user_avatar_layout).performClick();
		Intent wall = untilStarted(edit, PhotoWallActivity.class);
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		// In the editor, result code 7 from the picker starts the camera; cancelling it must not
		// stop the name change from being saved.
		shadowOf(edit).receiveResult(wall, 7, new Intent()); // the wall's camera tile
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);

		edit.findViewById(R.id.righttitle).performClick();
		untilToast("修改成功");
		assertEquals(name, Backend.user(me.getUid()).username);
	}

	@Test
	public void anotherUsersPageShowsThemFollowsUnfollowsAndOpensChat() throws Exception {
		UserInfo me = newUser("看客" + freshPhone().substring(7));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class).putExtra("detail", 10001);
		OtherUserActivity other = Robolectric.buildActivity(OtherUserActivity.class, intent).setup().get();
		final View root = other.getWindow().getDecorView();
		// User 10001 is shown as 影迷小王, with exactly one entry counted on the adapter wrapped
		// inside the header adapter.
		untilText(root, R.id.user_name, "影迷小王");
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = ((PullToRefreshListView) root.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1;
			}
		});
		Backend.User mine = Backend.user(me.getUid());
		assertEquals("未关注", text(root, R.id.user_attention_type));

		// The follow label flips at once on each click, while the server's follows set is polled
		// until it catches up.
		root.findViewById(R.id.user_attention_type).performClick();
		assertEquals("已关注", text(root, R.id.user_attention_type));
		until(() -> mine.follows.contains(10001));
		root.findViewById(R.id.user_attention_type).performClick();
		assertEquals("未关注", text(root, R.id.user_attention_type));
		until(() -> !mine.follows.contains(10001));

		root.findViewById(R.id.user_chat).performClick();
		Intent chat = untilStarted(other, ChatActivity.class);
		// The chat opens with the uid as a string and the name shown on the page.
		assertEquals("10001", chat.getStringExtra("uid"));
		assertEquals("影迷小王", chat.getStringExtra("name"));
	}

	@Test
	public void chatOnThePageOfAnUnknownUserOpensNothing() throws Exception {
		newUser("看客" + freshPhone().substring(7));
		// An id with no user makes the no_data view show; chat must then start no activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class).putExtra("detail", 9999999);
		OtherUserActivity other = Robolectric.buildActivity(OtherUserActivity.class, intent).setup().get();
		View root = other.getWindow().getDecorView();
		until(() -> root.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		root.findViewById(R.id.user_chat).performClick();
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void anAuthorsAvatarInTheAtMeListOpensTheirPage() throws Exception {
		// The author posts a topic naming myName before any account has that name; only then is
		// the named user created and the at-me list opened.
		String myName = "被at" + freshPhone().substring(7);
		UserInfo author = newUser("at人" + freshPhone().substring(7));
		JSONObject content = new JSONObject().put("text", "@" + myName + " 来看");
		DataPost.submitTopic(RuntimeEnvironment.getApplication(), 101, 0, "", content, 1);
		newUser(myName);
		AtMyActivity atMe = Robolectric.buildActivity(AtMyActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) atMe.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		until(() -> rows.getCount() > 0);
		// The row view is built straight from the wrapped adapter, so no layout pass is needed
		// before its avatar is clicked.
		rows.getView(0, null, list).findViewById(R.id.user_avatar_img).performClick();
		Intent page = untilStarted(atMe, OtherUserActivity.class);
		assertEquals(Integer.parseInt(author.getUid()), page.getIntExtra("detail", -1));
	}

	@Test
	public void walletOpensWithTheBalanceAndReadsItAgain() throws Exception {
		// Logs in to a fixed account, whose wallet value is then read from Backend.user("10001").
		login("13800138001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = myTab(main);
		untilText(tab, R.id.my_wallet_number, Backend.user("10001").wallet);
		tab.findViewById(R.id.my_wallet_layout).performClick();
		MyMoneryActivity wallet = open(main, MyMoneryActivity.class);
		// The wallet screen shows the amount with a ￥ prefix.
		assertEquals("￥" + Backend.user("10001").wallet, text(wallet.getWindow().getDecorView(), R.id.my_monert_num));
		wallet.findViewById(R.id.my_wallet_layout).performClick();
		// The withdraw entry opens WebCommon with the withdraw URL in its type extra; the address
		// entry opens it with 收货地址 in its uid extra.
		Intent withdraw = untilStarted(wallet, WebCommon.class);
		assertEquals(MyApplication.withdraw_url, withdraw.getStringExtra("type"));
		wallet.findViewById(R.id.my_address_layout).performClick();
		assertEquals("收货地址", untilStarted(wallet, WebCommon.class).getStringExtra("uid"));
	}
}
