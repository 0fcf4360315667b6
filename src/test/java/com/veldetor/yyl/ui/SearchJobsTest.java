package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.CircleJobsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.UserInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Search and people: global search, follows and fans, a topic for a chat, group requests, tip-offs. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@BeforeClass
	public static void servers() {
		Host.start();
	}

	@Before
	public void loggedOut() throws Exception {
		logout();
	}

	@Test
	public void searchFindsCirclesTagsAndPeopleToFollow() throws Exception {
		UserInfo found = newUser("搜友" + System.nanoTime() % 100000);
		UserInfo me = newUser("搜索者" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		CircleJobsTest.homePage(main, CircleRecommendActivity.class);
		main.findViewById(R.id.home_search_btn).performClick();
		// its pages exist only once the pager is laid out: started as it is, not by show()
		HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
				started(main, HomeSearchActivity.class)).setup().get();
		idle(1000);
		ListView circles = (ListView) ((View) HomeSearchCircle.text.getParent()).findViewById(R.id.search_list);
		assertEquals("精彩推荐", HomeSearchCircle.text.getText().toString());
		assertTrue(rowTexts(circles).containsAll(Arrays.asList("都市情感剧", "周末综艺", "明星动态")));
		EditText box = (EditText) search.findViewById(R.id.top_search_edittext);
		box.setText("综艺");
		idle(1000);
		assertEquals("搜索结果", HomeSearchCircle.text.getText().toString());
		assertEquals("[周末综艺, 周末档综艺节目讨论区]", rowTexts(circles).toString());
		tapItem(circles, 0);
		assertEquals(201, started(search, CircleTeamActivity.class).getIntExtra("detail", 0));

		search.findViewById(R.id.search_topic).performClick();
		idle(1000);
		ListView tags = (ListView) ((View) HomeSearchTopic.text.getParent()).findViewById(R.id.search_list);
		tapItem(tags, rowTexts(tags).indexOf("#周末综艺#"));
		assertEquals("#周末综艺#", started(search, HomeSearchList.class).getStringExtra("detail"));

		search.findViewById(R.id.search_friend).performClick();
		box.setText(found.getUserName());
		idle(1000);
		ListView people = (ListView) ((View) HomeSearchFirends.text.getParent()).findViewById(R.id.search_list);
		assertEquals(Arrays.asList(found.getUserName(), "关注"), rowTexts(people));
		people.getAdapter().getView(0, null, people).findViewById(R.id.join_btn).performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertTrue(Backend.users.get(Integer.parseInt(me.getUid())).follows.contains(Integer.parseInt(found.getUid())));
		}
	}

	@Test
	public void myFansCanBeFollowedBackAndThenShowAmongMyFollows() throws Exception {
		UserInfo me = newUser("被关注" + System.nanoTime() % 10000);
		UserInfo fan = newUser("粉丝" + System.nanoTime() % 10000);
		DataPost.memberFollow(RuntimeEnvironment.getApplication(), Integer.parseInt(me.getUid()), 1);
		login(me.getMobile());
		MainActivity main = userCentre();
		main.findViewById(R.id.user_fans).performClick();
		HomeRecommendFriendsActivity fans = next(main, HomeRecommendFriendsActivity.class);
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.centertitle)).getText().toString());
		ListView list = list(fans.findViewById(R.id.pullToRefreshListView));
		assertEquals(fan.getUserName(), rowTexts(list).get(0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn).performClick();
		idle(1000);
		View button = list.getAdapter().getView(0, null, list).findViewById(R.id.join_btn);
		assertEquals(R.drawable.guanzu_3, shadowOf(button.getBackground()).getCreatedFromResId());

		main.findViewById(R.id.user_attention).performClick();
		HomeRecommendFriendsActivity follows = next(main, HomeRecommendFriendsActivity.class);
		assertEquals("关注", ((TextView) follows.findViewById(R.id.centertitle)).getText().toString());
		assertEquals(fan.getUserName(), rowTexts(list(follows.findViewById(R.id.pullToRefreshListView))).get(0));
	}

	@Test
	public void aTopicPickedForAChatComesBackWithResult99() throws Exception {
		newUser("聊天选帖" + System.nanoTime() % 10000);
		String text = "发到聊天里" + System.nanoTime() % 100000;
		DataPost.submitTopic(RuntimeEnvironment.getApplication(), 0, 0, "", new JSONObject().put("text", text), 1);
		// as ChatActivity's topic button starts it (startActivityForResult(…, 99), no extras)
		SearchTopicActivity pick = show(SearchTopicActivity.class, null).get();
		ListView list = list(pick.findViewById(R.id.fansteamListView));
		assertTrue(rows(list) > 0);
		((EditText) pick.findViewById(R.id.top_search_edittext)).setText(text);
		idle(1000);
		assertEquals("搜索结果", ((TextView) pick.findViewById(R.id.item)).getText().toString());
		assertEquals(1, rows(list));
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(99, shadowOf(pick).getResultCode());
		assertEquals(text, ((InvitationInfo) shadowOf(pick).getResultIntent().getSerializableExtra("model")).getContent().getText());
	}
}
