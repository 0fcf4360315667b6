/*
 * Walks the circle screens as a user does, under Robolectric and against the backend that Host
 * starts. It checks what each screen shows and which activity and extras a tap starts. The tests
 * rely on the backend's fixed data (categories, circles 101, 102, 201, 202 and 301, expert 10002)
 * and on users that newUser registers fresh. A screen is started with show or next, given idle
 * time for its worker-thread requests, and then read through texts and rowTexts. started checks an
 * intent without opening its screen, and some cases also read the backend's user records or the
 * app's ACache.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.CircleJobsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.widget.TextView;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.refreshview.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Circles: browse by category, recommended, by today's posts, a circle's home, its experts. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	/** The user database outlives a test: each starts and ends with no stored user. */
	@Before
	@After
	public void loggedOut() throws Exception {
		logout();
	}

	private static GridView grid(android.app.Activity a) {
		// Circle grids sit inside a PullToRefreshGridView, whose inner GridView holds the adapter.
		return ((PullToRefreshGridView) a.findViewById(R.id.pullToRefreshGridView)).getRefreshableView();
	}

	@Test
	public void browseCirclesByCategoryToACirclesHome() {
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		// MainActivity shows with no stored user; the home tab and then the classify button lead
		// to CircleClassifyActivity.
		main.findViewById(R.id.tab_btn_home).performClick();
		idle(500);
		main.findViewById(R.id.home_classify_btn).performClick();
		CircleClassifyActivity classify = next(main, CircleClassifyActivity.class);
		idle(1500);
		GridView categories = grid(classify);
		assertEquals("[电视剧, 综艺, 明星]", rowTexts(categories).toString());
		// Position 1 is the second category, so the circle list opens with that category's name as
		// its title.
		tapItem(categories, 1);
		CircleListActivity list = next(classify, CircleListActivity.class);
		idle(1500);
		assertEquals("综艺", ((TextView) list.findViewById(R.id.centertitle)).getText().toString());
		GridView circles = grid(list);
		assertEquals(Arrays.asList("音乐选秀", "周末综艺"), Arrays.asList(rowTexts(circles).get(0), rowTexts(circles).get(2)));
		tapItem(circles, 1);
		CircleTeamActivity team = next(list, CircleTeamActivity.class);
		idle(1500);
		assertEquals("周末综艺", ((TextView) team.findViewById(R.id.circle_title)).getText().toString());
	}

	/** MainActivity's home tab with its pages; the page fragment of the given class. */
	static <F extends Fragment> F homePage(MainActivity main, Class<F> page) {
		main.findViewById(R.id.tab_btn_home).performClick();
		idle(1000);
		// The tab follows the class asked for: the hot tab for HotActivity, the attention tab for
		// AttentionActivity, and the recommend tab for any other class.
		main.findViewById(page == HotActivity.class ? R.id.home_hot_tab : page == AttentionActivity.class
				? R.id.home_attention_tab : R.id.home_recommend_tab).performClick();
		idle(1000);
		// The pages are child fragments of the HomeActivity fragment in MainActivity's fragment
		// manager, and the first child of the asked class is returned.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof HomeActivity)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (page.isInstance(c))
						return page.cast(c);
		throw new AssertionError("no " + page.getSimpleName());
	}

	@Test
	public void recommendedCirclesShowInSectionsAndOpenACircle() {
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		CircleRecommendActivity page = homePage(main, CircleRecommendActivity.class);
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// the slideshow header, then 热门圈子 (3 circles) and 新晋圈子 (2)
		assertEquals(6, list.getAdapter().getCount());
		List<String> rows = rowTexts(list);
		assertTrue(rows.containsAll(Arrays.asList("热门圈子", "都市情感剧", "新晋圈子", "古装剧")));
		// The recommended data is also kept in ACache under CircleRecommend.
		assertNotNull(ACache.get(main).getAsJSONObject("CircleRecommend"));
		tapItem(list, 4);
		// Position 4 holds circle 102, whose id goes to CircleTeamActivity as the int extra
		// detail.
		assertEquals(102, started(main, CircleTeamActivity.class).getIntExtra("detail", 0));
	}

	@Test
	public void tappingTheRecommendedCirclesSlideshowOpensNothing() {
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		CircleRecommendActivity page = homePage(main, CircleRecommendActivity.class);
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		tapItem(list, 0);
		// Position 0 is the slideshow header, and tapping it queues no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void circlesByTodaysPostsPutTheBusiestFirst() throws Exception {
		UserInfo me = newUser("今日发帖" + System.nanoTime() % 10000);
		JSONObject content = new JSONObject().put("text", "今天的第一帖");
		// One topic is posted today to circle 202 by the new user, so that circle's today count is
		// at least 1.
		DataPost.submitTopic(RuntimeEnvironment.getApplication(), 202, 4, "", content, 1);
		// nothing in the app opens this page: it is hosted as the pages of HomeActivity are
		CircleUpdateActivity page = host(new CircleUpdateActivity());
		Activity host = page.getActivity();
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// last starts at Integer.MAX_VALUE, so the first row always passes the order check; each
		// later row must have no more posts today than the one above it.
		int last = Integer.MAX_VALUE, row202 = -1;
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			List<String> row = texts(list.getAdapter().getView(i, null, list));
			// The fourth text of a row is reduced to its digits: a text such as x12y becomes 12.
			int today = Integer.parseInt(row.get(3).replaceAll("\\D", ""));
			assertTrue(row + " after " + last, today <= last);
			last = today;
			// Circle 202's row is recognised by its title as the first text, and remembered for
			// the tap below.
			if (row.get(0).equals("音乐选秀")) {
				row202 = i;
				assertTrue(today >= 1);
			}
		}
		assertNotNull(ACache.get(host).getAsJSONObject("CircleUpdate"));
		tapItem(list, row202);
		assertEquals(202, started(host, CircleTeamActivity.class).getIntExtra("detail", 0));
	}

	@Test
	public void aCirclesHomeShowsItsCardPinnedTopicsFeedAndButtons() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleTeamActivity.class).putExtra("detail", 101);
		// show already idles one second; the extra two seconds let the card, its image and the
		// feed finish loading.
		ActivityController<CircleTeamActivity> c = show(CircleTeamActivity.class, intent);
		CircleTeamActivity team = c.get();
		idle(2000);
		List<String> card = texts(team.findViewById(R.id.circle_title).getRootView());
		assertTrue(card.toString(), card.containsAll(Arrays.asList("都市情感剧", "力荐", "很差", "本周大结局")));
		// The card's description is one TextView, with its lines joined by newlines.
		assertTrue(card.contains("播出:卫视频道\n类型：电视剧\n聊聊正在热播的都市剧"));
		assertTrue(team.findViewById(R.id.blur_image).getBackground() instanceof BitmapDrawable);
		assertFalse(team.findViewById(R.id.circle_found_btn).isShown()); // it has a fan group
		ListView feed = ((PullToRefreshListView) team.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		assertTrue(rowTexts(feed).contains("大结局太好哭了 #都市情感剧# @追剧达人 你看了吗"));

		team.findViewById(R.id.circle_totop_layout_1).performClick();
		assertEquals("本周大结局", ((InvitationInfo) started(team, WebActivity.class).getSerializableExtra("detail")).getTitle());
		team.findViewById(R.id.circle_special).performClick();
		assertTrue(started(team, WebCommon.class).getStringExtra("type").endsWith("special.html?id=11"));
		team.findViewById(R.id.circle_topic_btn).performClick();
		// With no stored user, the topic button leads to Login instead of the post screen.
		started(team, Login.class);

		login("13800138001");
		// login stores a user, and pause then resume run the screen's resume path again; after
		// that, the topic button opens PostMessageActivity with circle 101.
		c.pause().resume();
		team.findViewById(R.id.circle_topic_btn).performClick();
		assertEquals(101, ((CircleInfo) started(team, PostMessageActivity.class).getSerializableExtra("detail")).getId());
		team.findViewById(R.id.circle_fances).performClick();
		assertEquals(101, started(team, FansTeamListActivity.class).getIntExtra("circleId", 0));
		team.findViewById(R.id.circle_honored_guest).performClick();
		started(team, CircleHonoredGuestActivity.class);
	}

	@Test
	public void aCirclesExpertsCanBeFollowedAndUnfollowed() throws Exception {
		UserInfo me = newUser("嘉宾粉丝" + System.nanoTime() % 10000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleTeamActivity.class).putExtra("detail", 201);
		CircleTeamActivity team = show(CircleTeamActivity.class, intent).get();
		idle(1500);
		// For circle 201 the found button is shown and opens CreateFansTeamActivity with the
		// circle's id.
		team.findViewById(R.id.circle_found_btn).performClick();
		assertEquals(201, started(team, CreateFansTeamActivity.class).getIntExtra("detail", 0));
		team.findViewById(R.id.circle_honored_guest).performClick();
		CircleHonoredGuestActivity guests = next(team, CircleHonoredGuestActivity.class);
		idle(1500);
		ListView list = ((PullToRefreshListView) guests.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		assertEquals("追剧达人", rowTexts(list).get(0));
		// 10002 is the backend uid of the expert in row 0; the user's uid is parsed from the
		// string the app stores.
		int expert = 10002, uid = Integer.parseInt(me.getUid());
		// The follow button comes from a row built fresh from the adapter, and its click is
		// answered by a request, hence the idle before the check.
		list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn).performClick();
		idle(1000);
		// Backend's user table is read while holding the Backend class lock.
		synchronized (Backend.class) {
			assertTrue(Backend.users.get(uid).follows.contains(expert));
		}
		// The row is built again so the button reflects the follow: its background now comes from
		// guanzu_2, and a second click unfollows.
		View button = list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn);
		assertEquals(R.drawable.guanzu_2, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertFalse(Backend.users.get(uid).follows.contains(expert));
		}
	}

	@Test
	public void comingBackToACircleKeepsTheTopicsLoadedSoFar() throws Exception {
		newUser("刷新" + System.nanoTime() % 10000);
		// 25 topics in circle 301 are more than the 20 rows the first load shows, so scrolling to
		// the end loads a second page.
		for (int i = 1; i <= 25; i++)
			DataPost.submitTopic(RuntimeEnvironment.getApplication(), 301, 3, "", new JSONObject().put("text", "明星第" + i + "帖"), 1);
		ActivityController<CircleTeamActivity> c = show(CircleTeamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleTeamActivity.class).putExtra("detail", 301));
		View pull = c.get().findViewById(R.id.pullToRefreshListView);
		assertEquals(20, rows(list(pull)));
		scrollToEnd(pull);
		int loaded = rows(list(pull));
		assertTrue(loaded >= 25);
		// The lifecycle of leaving the screen and coming back runs pause, stop, restart, start and
		// resume; three idle seconds give any reload time before the counts are compared.
		c.pause().stop().restart().start().resume();
		idle(3000);
		assertEquals(loaded, rows(list(pull)));
	}
}
