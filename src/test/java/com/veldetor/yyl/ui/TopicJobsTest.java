/*
 * Robolectric tests of posting topics, choosing a circle, replying, the topic feeds with their row
 * actions and the interaction inbox. Each test drives the UI and then checks Backend's topics,
 * replies, likes and follows under the Backend class lock. Helpers make gallery photos as JPEG
 * files, type at the cursor, open the home post window, find a user's last topic, read the vote
 * rows, and post topics straight through DataPost so feeds hold known content. Topic ids returned
 * by the backend serve as 1-based indexes into Backend.topics, so topic id 3 is
 * Backend.topics.get(2).
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.CircleJobsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldetor.yyl.Host;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldetor.yyl.http.DataPost;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend;
import backend.Files;

/** Topics: post, choose a circle, reply, the feeds and their row actions, the interaction inbox. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

	@BeforeClass
	public static void servers() {
		// Starts the servers once per class, before any activity is built.
		Host.start();
	}

	/** The user database outlives a test: each starts and ends with no stored user. */
	@Before
	@After
	public void loggedOut() throws Exception {
		logout();
	}

	/** A photo in the gallery, as the photo wall hands it back. */
	static String photo(int w, int h) throws Exception {
		// A w by h bitmap filled blue, compressed to JPEG at quality 90; the nanoTime name gives
		// repeated calls distinct files.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM_" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The path string is what a photo wall result carries in its "paths" list.
		return f.getPath();
	}

	/** Types s at the cursor of e, as the keyboard does. */
	static void type(EditText e, String s) {
		// Inserting at the selection start, not calling setText, makes the page's text watchers
		// see an insertion at the cursor, which the @ and # suggestions react to.
		e.getText().insert(e.getSelectionStart(), s);
		// Gives the page 600 ms to react to the typing, for instance to fill the suggestion list.
		idle(600);
	}

	static Backend.Topic lastTopicOf(UserInfo u) {
		synchronized (Backend.class) {
			Backend.Topic last = null;
			// Walks all topics in order and keeps the last one by this user, so the newest wins;
			// null if the user has posted none.
			for (Backend.Topic t : Backend.topics)
				if (t.uid == Integer.parseInt(u.getUid()))
					last = t;
			return last;
		}
	}

	/** MainActivity on its home tab, with the post button's window open. */
	static PopupWindow postWindow(MainActivity main) {
		// The post button sits on the home page, so the feed page is opened first.
		CircleJobsTest.homePage(main, HotActivity.class);
		main.findViewById(R.id.home_post_btn).performClick();
		// A second for the post window to open before it is looked up.
		idle(1000);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window;
	}

	/** The vote's rows (title, options) of the post page. */
	static List<EditText> voteRows(PostMessageActivity post) {
		ViewGroup rows = (ViewGroup) post.findViewById(R.id.auto_add_item_layout);
		List<EditText> l = new ArrayList<EditText>();
		// One EditText per row: row 0 is the vote title and later rows are options.
		for (int i = 0; i < rows.getChildCount(); i++)
			l.add((EditText) rows.getChildAt(i).findViewById(R.id.auto_edittext));
		return l;
	}

	@Test
	public void postATopicWithAMentionATagAndAPhotoFromTheHomePostButton() throws Exception {
		// The nanoTime remainder gives a 0 to 9999 suffix that keeps names apart between runs.
		UserInfo me = newUser("发帖人" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		PopupWindow window = postWindow(main);
		// The window's labels in order, starting with the free-text tile that is clicked next.
		assertEquals("[随便说说, 拍照, 电视剧, 综艺]", texts(window.getContentView()).toString());
		window.getContentView().findViewById(R.id.popu_image_1).performClick();
		PostMessageActivity post = next(main, PostMessageActivity.class);
		assertTrue(texts(post.getWindow().getDecorView()).contains("随便说说"));
		EditText text = (EditText) post.findViewById(R.id.post_text);
		type(text, "好看 ");
		post.findViewById(R.id.keyboard_at).performClick();
		// The @ key opens mentions; typing "追剧" then narrows the list to one user.
		idle(300);
		type(text, "追剧");
		ListView auto = (ListView) post.findViewById(R.id.auto_list);
		assertEquals("[@追剧达人]", rowTexts(auto).toString());
		tapItem(auto, 0);
		post.findViewById(R.id.keyboard_jin).performClick();
		idle(300);
		type(text, "都市");
		assertEquals("[#都市情感剧#]", rowTexts(auto).toString());
		tapItem(auto, 0);
		// Each completion ends with a space, so the tag follows the mention and the next text
		// follows the tag.
		assertEquals("好看 @追剧达人 #都市情感剧# ", text.getText().toString());
		post.findViewById(R.id.keyboard_pic).performClick();
		Intent wall = started(post, PhotoWallActivity.class);
		// The post page opens the photo wall with type 2; a reply uses 1 and the camera tile 4.
		assertEquals(2, wall.getIntExtra("type", 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo(1440, 900));
		// The photo wall answers with result code 2 and the chosen paths.
		shadowOf(post).receiveResult(wall, 2, new Intent().putStringArrayListExtra("paths", paths));
		post.findViewById(R.id.righttitle).performClick();
		// Three seconds for the image upload and the post to finish.
		idle(3000);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast().toString());
		assertTrue(post.isFinishing());
		Backend.Topic t = lastTopicOf(me);
		// A post from the free-text tile belongs to no circle, recorded as 0.
		assertEquals(0, t.circleId);
		assertEquals("好看 @追剧达人 #都市情感剧# ", t.content.get("text").getAsString());
		JsonObject pic = t.content.getAsJsonArray("pic").get(0).getAsJsonObject();
		// The topic records the picture's original width, 1440.
		assertEquals(1440, pic.get("imageW").getAsInt());
		String url = pic.get("url").getAsString();
		assertTrue(url, url.startsWith("http://download.example/files/"));
		// The last segment of the URL names the upload in Files.uploads.
		BufferedImage sent = ImageIO.read(new File(Files.uploads, url.substring(url.lastIndexOf('/') + 1)));
		// The uploaded file is 720 wide, so the app scales a 1440 by 900 photo to half before
		// sending it while still reporting 1440.
		assertEquals(720, sent.getWidth());
	}

	@Test
	public void postIntoACircleChosenBySearchWithARatingAndAVoteThenFromTheShortcut() throws Exception {
		UserInfo me = newUser("投票人" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		// The third tile opens the circle search instead of a post page.
		postWindow(main).getContentView().findViewById(R.id.popu_image_3).performClick();
		PostSearchActivity search = next(main, PostSearchActivity.class);
		ListView circles = (ListView) search.findViewById(R.id.search_list);
		assertEquals("[都市情感剧, 聊聊正在热播的都市剧]", rowTexts(circles).toString());
		((EditText) search.findViewById(R.id.top_search_edittext)).setText("古装");
		idle(1000);
		// After a second, typing "古装" puts "古装剧" at the top of the list.
		assertEquals("古装剧", rowTexts(circles).get(0));
		tapItem(circles, 0);
		PostMessageActivity post = next(search, PostMessageActivity.class);
		// Choosing a circle closes the search and opens a post page labelled with the circle.
		assertTrue(search.isFinishing());
		assertTrue(texts(post.getWindow().getDecorView()).contains("古装剧"));
		type((EditText) post.findViewById(R.id.post_text), "你们最喜欢哪一部");
		post.findViewById(R.id.righttitle).performClick();
		// A post into this circle is refused until it has a rating.
		assertEquals("请打分", ShadowToast.getTextOfLatestToast().toString());
		((RatingBar) post.findViewById(R.id.item_top_ratingBar)).setRating(4);
		// A rating of 4 shows "4分 推荐" on the page.
		assertTrue(texts(post.getWindow().getDecorView()).contains("4分 推荐"));
		post.findViewById(R.id.keyboard_auto).performClick();
		List<EditText> vote = voteRows(post);
		// The vote key adds three rows: a title and two options.
		assertEquals(3, vote.size());
		vote.get(0).setText("最喜欢");
		vote.get(1).setText("甲");
		post.findViewById(R.id.righttitle).performClick();
		// One empty option is enough to refuse the post.
		assertEquals("请填写选项内容", ShadowToast.getTextOfLatestToast().toString());
		vote.get(2).setText("乙");
		post.findViewById(R.id.righttitle).performClick();
		idle(1500);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast().toString());
		Backend.Topic t = lastTopicOf(me);
		assertEquals(102, t.circleId);
		assertEquals(4f, t.circleScore, 0);
		// A post carrying a vote is stored with model 2.
		assertEquals(2, t.model);
		// The vote is sent as a title followed by an array of the options in row order.
		assertEquals("{\"title\":\"最喜欢\",\"option\":[\"甲\",\"乙\"]}", t.content.get("vote").toString());

		PopupWindow window = postWindow(main);
		// The post window now lists the circle used last first, and its shortcut opens a post page
		// for circle 102.
		assertEquals("古装剧", texts(window.getContentView()).get(0));
		window.getContentView().findViewById(R.id.clrcle_layout).performClick();
		assertEquals(102, ((CircleInfo) started(main, PostMessageActivity.class).getSerializableExtra("detail")).getId());
	}

	@Test
	public void leavingAPostKeepsItAsADraftThatThePostButtonReopens() throws Exception {
		newUser("草稿人" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		postWindow(main).getContentView().findViewById(R.id.popu_image_1).performClick();
		PostMessageActivity post = next(main, PostMessageActivity.class);
		((EditText) post.findViewById(R.id.post_title)).setText("未完");
		type((EditText) post.findViewById(R.id.post_text), "写到一半");
		post.findViewById(R.id.keyboard_auto).performClick();
		voteRows(post).get(0).setText("选哪个");
		// The back button offers to save a draft; saving closes the page.
		post.findViewById(R.id.leftpic).performClick();
		PopupWindow drafts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		drafts.getContentView().findViewById(R.id.save_btn).performClick();
		assertTrue(post.isFinishing());

		// With a draft saved, the post button opens the post page directly, without the window.
		main.findViewById(R.id.home_post_btn).performClick();
		PostMessageActivity again = next(main, PostMessageActivity.class);
		idle(600);
		assertEquals("未完", ((EditText) again.findViewById(R.id.post_title)).getText().toString());
		assertEquals("写到一半", ((EditText) again.findViewById(R.id.post_text)).getText().toString());
		assertEquals("选哪个", voteRows(again).get(0).getText().toString());
		// Restoring the draft removes "draftInfo" from ACache.
		assertNull(ACache.get(again).getAsObject("draftInfo"));
	}

	@Test
	public void postFromATagsFeedStartsWithTheTag() throws Exception {
		newUser("标签人" + System.nanoTime() % 10000);
		HomeSearchList feed = show(HomeSearchList.class, new Intent(RuntimeEnvironment.getApplication(), HomeSearchList.class)
				.putExtra("detail", "#周末综艺#")).get();
		feed.findViewById(R.id.righttitle).performClick();
		PostMessageActivity post = next(feed, PostMessageActivity.class);
		// A tag feed's post button starts the text with that tag.
		assertEquals("#周末综艺#", ((EditText) post.findViewById(R.id.post_text)).getText().toString());
	}

	@Test
	public void thePostWindowShowsTheFirstSixOfMoreSettings() throws Exception {
		newUser("七项" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		// a server that offers seven kinds of post
		JSONObject setting = DataPost.getTopicSetting(main).getJSONObject(0);
		JSONArray list = setting.getJSONArray("setList");
		for (int i = list.length(); i < 7; i++)
			list.put(new JSONObject(list.getJSONObject(2).toString()).put("name", "第" + (i + 1) + "项"));
		// The post window reads the setting from ACache under "TopicSetting", so the padded copy
		// takes the server's place.
		ACache.get(main).put("TopicSetting", setting);
		PopupWindow window = postWindow(main);
		// The sixth label is the padded 第6项, so the window lists at least six entries.
		assertEquals("第6项", texts(window.getContentView()).get(5));
	}

	@Test
	public void aPostNeedsTextAndAnExpiredLoginOpensLogin() throws Exception {
		UserInfo me = newUser("过期" + System.nanoTime() % 10000);
		PostMessageActivity post = show(PostMessageActivity.class, null).get();
		post.findViewById(R.id.righttitle).performClick();
		// An empty text is refused before any request is sent.
		assertEquals("请填写描述", ShadowToast.getTextOfLatestToast().toString());
		// the same account logs in on another phone
		DataPost.login(post, me.getMobile(), "123456");
		type((EditText) post.findViewById(R.id.post_text), "还能发吗");
		post.findViewById(R.id.righttitle).performClick();
		idle(1500);
		// The session that the second login made invalid is rejected: the app toasts, opens Login
		// and stores no topic.
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast().toString());
		started(post, Login.class);
		assertNull(lastTopicOf(me));
	}

	@Test
	public void theEmojiDeleteKeyAfterALoneClosingBracketRemovesOneCharacter() throws Exception {
		newUser("删表情" + System.nanoTime() % 10000);
		PostMessageActivity post = show(PostMessageActivity.class, null).get();
		EditText text = (EditText) post.findViewById(R.id.post_text);
		// The text ends in a "]" with no "[" before it.
		type(text, "好看]");
		// the field the user typed in keeps the focus (Robolectric reports none by itself)
		shadowOf(post).setCurrentFocus(text);
		post.findViewById(R.id.keyboard_emojic).performClick();
		idle(300);
		GridView faces = (GridView) ((ViewPager) post.findViewById(R.id.face_viewpager)).getChildAt(0);
		// The last cell of the first face page is the delete key; with no opening bracket before
		// it, only the "]" is removed.
		tapItem(faces, faces.getAdapter().getCount() - 1);
		assertEquals("好看", text.getText().toString());
	}

	/** A topic the user posts (as PostMessageActivity sends it) into the circle; its id. */
	static int topic(int circleId, String text) throws Exception {
		JSONArray reply = DataPost.submitTopic(RuntimeEnvironment.getApplication(), circleId, 3, "",
				new JSONObject().put("text", text), 1);
		// The submit reply is an array whose first object holds the new topic's id.
		return reply.getJSONObject(0).getInt("id");
	}

	@Test
	public void replyToATopicFromACirclesFeedWithAPhoto() throws Exception {
		UserInfo me = newUser("回复人" + System.nanoTime() % 10000);
		int id = topic(202, "谁来评论");
		CircleTeamActivity team = show(CircleTeamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleTeamActivity.class).putExtra("detail", 202)).get();
		ListView feed = ((PullToRefreshListView) team.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The topic is expected at adapter position 1 of the circle's feed.
		View row = feed.getAdapter().getView(1, null, feed);
		assertTrue(texts(row).contains("谁来评论"));
		TextView comment = (TextView) row.findViewById(R.id.comment);
		// With no replies the comment label reads "评论"; once the reply exists it reads the count,
		// "1".
		assertEquals("评论", comment.getText().toString());
		comment.performClick();
		CommentActivity reply = next(team, CommentActivity.class);
		EditText text = (EditText) reply.findViewById(R.id.comment_text);
		type(text, "我来了 ");
		reply.findViewById(R.id.keyboard_pic).performClick();
		Intent wall = started(reply, PhotoWallActivity.class);
		// A reply opens the photo wall with type 1.
		assertEquals(1, wall.getIntExtra("type", 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo(300, 200));
		shadowOf(reply).receiveResult(wall, 2, new Intent().putStringArrayListExtra("paths", paths));
		reply.findViewById(R.id.righttitle).performClick();
		idle(2500);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast().toString());
		assertTrue(reply.isFinishing());
		synchronized (Backend.class) {
			// Topic ids are 1-based positions in Backend.topics, hence id - 1.
			Backend.Reply r = Backend.topics.get(id - 1).replies.get(0);
			assertEquals(Integer.parseInt(me.getUid()), r.uid);
			assertEquals("我来了 ", r.content.get("text").getAsString());
			assertEquals(300, r.content.getAsJsonArray("pic").get(0).getAsJsonObject().get("imageW").getAsInt());
		}
		idle(500);
		// A fresh row view, half a second after the reply, shows the updated count.
		assertEquals("1", ((TextView) feed.getAdapter().getView(1, null, feed).findViewById(R.id.comment)).getText().toString());
	}

	@Test
	public void aTagsFeedLoadsPageAfterPage() throws Exception {
		newUser("标签页" + System.nanoTime() % 10000);
		// A fresh tag per run keeps earlier runs' topics out of this feed.
		String tag = "翻页" + System.nanoTime() % 100000;
		for (int i = 1; i <= 45; i++)
			topic(0, "第" + i + "帖 #" + tag + "#");
		HomeSearchList feed = show(HomeSearchList.class, new Intent(RuntimeEnvironment.getApplication(), HomeSearchList.class)
				.putExtra("detail", "#" + tag + "#")).get();
		assertEquals("#" + tag + "#", ((TextView) feed.findViewById(R.id.centertitle)).getText().toString());
		View pull = feed.findViewById(R.id.pullToRefreshListView);
		// The tag feed loads 20 rows a page: 20, then 40, then the remaining 5 for 45; a refresh
		// goes back to the first 20.
		assertEquals(20, rows(list(pull)));
		scrollToEnd(pull);
		assertEquals(40, rows(list(pull)));
		assertTrue(rowOf(list(pull), "第6帖 #" + tag + "#") >= 0);
		scrollToEnd(pull);
		assertEquals(45, rows(list(pull)));
		refresh(pull);
		assertEquals(20, rows(list(pull)));
	}

	@Test
	public void ownTopicsLoadPageAfterPage() throws Exception {
		newUser("我的帖" + System.nanoTime() % 10000);
		for (int i = 1; i <= 25; i++)
			topic(0, "我的第" + i + "帖");
		UserTopicActivity mine = show(UserTopicActivity.class, null).get();
		View pull = mine.findViewById(R.id.pullToRefreshListView);
		// Own topics load 10 a page: 25 topics show as 10, 20 and 25, and a refresh returns to 10.
		assertEquals(10, rows(list(pull)));
		scrollToEnd(pull);
		assertEquals(20, rows(list(pull)));
		scrollToEnd(pull);
		assertEquals(25, rows(list(pull)));
		assertTrue(rowOf(list(pull), "我的第1帖") >= 0);
		refresh(pull);
		assertEquals(10, rows(list(pull)));
	}

	@Test
	public void theHotFeedsRowsTakeALikeAndOpenTheTopicAuthorCircleTagAndShare() throws Exception {
		UserInfo me = newUser("热门" + System.nanoTime() % 10000);
		// The tag in the text gives the row a clickable span, used below.
		String text = "热门候选" + System.nanoTime() % 10000 + " #都市情感剧#";
		int id = topic(101, text);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		HotActivity hot = CircleJobsTest.homePage(main, HotActivity.class);
		ListView feed = list(hot.getView().findViewById(R.id.pullToRefreshListView));
		int at = rowOf(feed, text);
		// Rows are built with getView rather than read from the screen; each action is triggered
		// on such a built row.
		View row = feed.getAdapter().getView(at, null, feed);
		assertEquals("点赞", ((TextView) row.findViewById(R.id.praise)).getText().toString());
		row.findViewById(R.id.praise).performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertTrue(Backend.topics.get(id - 1).likes.contains(Integer.parseInt(me.getUid())));
		}
		// The like label is read from a newly built row, since the clicked row's label is not
		// rechecked.
		row = feed.getAdapter().getView(at, null, feed);
		assertEquals("1", ((TextView) row.findViewById(R.id.praise)).getText().toString());

		row.findViewById(R.id.top_layouts).performClick();
		// Each area of the row opens its own page: the topic, the author, the circle, the tag feed
		// and the share popup.
		assertEquals(id, ((InvitationInfo) started(main, WebActivity.class).getSerializableExtra("detail")).getId());
		row.findViewById(R.id.user_avatar_img).performClick();
		assertEquals(Integer.parseInt(me.getUid()), started(main, OtherUserActivity.class).getIntExtra("detail", 0));
		row.findViewById(R.id.circle_layout).performClick();
		assertEquals(101, started(main, CircleTeamActivity.class).getIntExtra("detail", 0));
		TextView body = (TextView) row.findViewById(R.id.text);
		((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
		assertEquals("#都市情感剧#", started(main, HomeSearchList.class).getStringExtra("detail"));
		row.findViewById(R.id.share).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopu);
	}

	@Test
	public void aHotFeedRowReusedForALikedTopicSendsNoLikeForTheEarlierTopic() throws Exception {
		UserInfo me = newUser("复用" + System.nanoTime() % 10000);
		String n = "" + System.nanoTime() % 10000;
		int unliked = topic(101, "未赞" + n);
		int liked = topic(101, "已赞" + n);
		// Only the second topic is liked, through DataPost, before the feed loads.
		DataPost.topicLike(RuntimeEnvironment.getApplication(), liked, 1);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		ListView feed = list(CircleJobsTest.homePage(main, HotActivity.class).getView().findViewById(R.id.pullToRefreshListView));
		View row = feed.getAdapter().getView(rowOf(feed, "未赞" + n), null, feed);
		// The unliked topic's row is passed back as the convertView for the liked topic, as a
		// ListView reuses rows; a like click on it must not reach the earlier topic.
		row = feed.getAdapter().getView(rowOf(feed, "已赞" + n), row, feed);
		row.findViewById(R.id.praise).performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertFalse(Backend.topics.get(unliked - 1).likes.contains(Integer.parseInt(me.getUid())));
		}
	}

	@Test
	public void theFollowFeedAsksToFollowSomeoneThenShowsTheirTopics() throws Exception {
		UserInfo me = newUser("关注者" + System.nanoTime() % 10000);
		Host.bindServices();
		// The controller is kept so the main activity can be restarted after following someone.
		ActivityController<MainActivity> c = show(MainActivity.class, null);
		MainActivity main = c.get();
		AttentionActivity page = CircleJobsTest.homePage(main, AttentionActivity.class);
		idle(1000);
		// With no follows, the follow feed shows its prompt layout.
		assertTrue(page.getView().findViewById(R.id.no_login_layout).isShown());
		page.getView().findViewById(R.id.go_attention_btn).performClick();
		Intent intent = started(main, HomeRecommendFriendsActivity.class);
		assertEquals("recommend", intent.getStringExtra("type"));
		HomeRecommendFriendsActivity recommend = show(HomeRecommendFriendsActivity.class, intent).get();
		assertEquals("推荐关注", ((TextView) recommend.findViewById(R.id.centertitle)).getText().toString());
		ListView people = list(recommend.findViewById(R.id.pullToRefreshListView));
		int at = rowOf(people, "影迷小王");
		// Follows the user named "影迷小王" from the recommendation list; the backend must then list
		// id 10001 among this user's follows.
		people.getAdapter().getView(at, null, people).findViewById(R.id.join_btn).performClick();
		idle(1000);
		synchronized (Backend.class) {
			assertTrue(Backend.users.get(Integer.parseInt(me.getUid())).follows.contains(10001));
		}
		recommend.finish();
		// A full stop and restart of main makes the follow page reload its feed.
		c.pause().stop().restart().start().resume();
		idle(1500);
		ListView feed = list(page.getView().findViewById(R.id.pullToRefreshListView));
		// The feed now holds the followed user's topic and hides the prompt.
		assertTrue(rowOf(feed, "大结局太好哭了 #都市情感剧# @追剧达人 你看了吗") >= 0);
		assertFalse(page.getView().findViewById(R.id.no_login_layout).isShown());
	}

	@Test
	public void theInboxShowsMentionsRepliesToMeAndMyReplies() throws Exception {
		UserInfo a = newUser("收件" + System.nanoTime() % 10000);
		int mine = topic(0, "我的话题");
		// newUser makes b the current user, so the next topic and reply are posted as b.
		UserInfo b = newUser("来信" + System.nanoTime() % 10000);
		int naming = topic(202, "@" + a.getUserName() + " 快来看");
		DataPost.replyTopic(RuntimeEnvironment.getApplication(), mine, -1, new JSONObject().put("text", "回你一句"));
		login(a.getMobile());
		// Logged in as a, this reply goes to b's topic that names a.
		DataPost.replyTopic(RuntimeEnvironment.getApplication(), naming, -1, new JSONObject().put("text", "看到了"));

		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		// Waits until the comment mark is set by the alert of b's reply, before the tab is opened.
		ChatFixtures.waitFor(() -> SharedPreferencesUtil.getMark_comment(main)); // the alert of b's reply
		main.findViewById(R.id.tab_btn_my).performClick();
		idle(1500);
		View dot = main.findViewById(R.id.centers_message_comment_dian);
		assertTrue(dot.isShown());
		main.findViewById(R.id.centers_message_atme).performClick();
		AtMyActivity atMe = next(main, AtMyActivity.class);
		assertEquals("@我的", ((TextView) atMe.findViewById(R.id.centertitle)).getText().toString());
		ListView at = list(atMe.findViewById(R.id.pullToRefreshListView));
		View row = at.getAdapter().getView(0, null, at);
		assertTrue(texts(row).contains("@" + a.getUserName() + " 快来看"));
		row.findViewById(R.id.user_avatar_img).performClick();
		assertEquals(Integer.parseInt(b.getUid()), started(atMe, OtherUserActivity.class).getIntExtra("detail", 0));
		row.findViewById(R.id.comment).performClick();
		InvitationInfo first = (InvitationInfo) started(atMe, WebActivity.class).getSerializableExtra("detail");
		// Opening the row twice must give the same URL, so "#comment" is added to the topic link
		// once, not once per click.
		row.findViewById(R.id.comment).performClick();
		InvitationInfo second = (InvitationInfo) started(atMe, WebActivity.class).getSerializableExtra("detail");
		assertEquals("http://share.example/topic?id=" + naming + "#comment", first.getUrl());
		assertEquals(first.getUrl(), second.getUrl());

		main.findViewById(R.id.centers_message_comment).performClick();
		// Opening the comments page clears the red dot.
		assertFalse(dot.isShown());
		MyCommentActivity replies = next(main, MyCommentActivity.class);
		ListView byMe = list(replies.findViewById(R.id.pullToRefreshListView));
		// The first tab lists replies by a, with the topic each replied to.
		assertTrue(rowTexts(byMe).containsAll(Arrays.asList("看到了", "@" + a.getUserName() + " 快来看")));
		replies.findViewById(R.id.comment_my_tab).performClick();
		idle(1500);
		ViewGroup pages = (ViewGroup) replies.findViewById(R.id.realtabcontent);
		ListView toMe = list(pages.getChildAt(1).findViewById(R.id.pullToRefreshListView));
		// The second tab lists replies to a: b's name, b's reply and a's topic.
		assertTrue(rowTexts(toMe).containsAll(Arrays.asList(b.getUserName(), "回你一句", "我的话题")));
	}

	@Test
	public void postAPhotoTakenThroughThePostWindowsCameraTile() throws Exception {
		UserInfo me = newUser("拍照人" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		postWindow(main).getContentView().findViewById(R.id.popu_image_2).performClick();
		ShadowActivity.IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
		// The camera tile opens the photo wall for a result with type 4.
		assertEquals(4, wall.intent.getIntExtra("type", 0));
		// the photo wall's camera tile answers 7; the camera then writes where it is asked to
		Robolectric.setupContentProvider(AccountSteps.MediaStoreScan.class, MediaStore.AUTHORITY);
		shadowOf(main).receiveResult(wall.intent, 7, new Intent(main, MainActivity.class));
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's EXTRA_OUTPUT names the file the picture must be written to.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		// A 640 by 480 photo is copied there, replacing any file left from an earlier run.
		java.nio.file.Files.copy(new File(photo(640, 480)).toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// RESULT_OK from the camera opens a post page carrying the shot.
		PostMessageActivity post = next(main, PostMessageActivity.class);
		type((EditText) post.findViewById(R.id.post_text), "刚拍的");
		post.findViewById(R.id.righttitle).performClick();
		idle(2500);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast().toString());
		// The topic reports the shot's width, 640.
		assertEquals(640, lastTopicOf(me).content.getAsJsonArray("pic").get(0).getAsJsonObject().get("imageW").getAsInt());
	}

	@Test
	public void aCancelledCameraFromThePostWindowOpensNoPost() throws Exception {
		newUser("不拍了" + System.nanoTime() % 10000);
		Host.bindServices();
		MainActivity main = show(MainActivity.class, null).get();
		postWindow(main).getContentView().findViewById(R.id.popu_image_2).performClick();
		ShadowActivity.IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
		Robolectric.setupContentProvider(AccountSteps.MediaStoreScan.class, MediaStore.AUTHORITY);
		shadowOf(main).receiveResult(wall.intent, 7, new Intent(main, MainActivity.class));
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera is cancelled with no data, which must not open a post page.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// the last screen asked for is still the camera
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void replyToAReplyFromTheTopicsPageStartsWithItsAuthorAndTakesNoPhotos() throws Exception {
		UserInfo first = newUser("楼主" + System.nanoTime() % 10000);
		int id = topic(0, "来盖楼");
		JSONArray r = DataPost.replyTopic(RuntimeEnvironment.getApplication(), id, -1, new JSONObject().put("text", "沙发"));
		// The reply array's first object holds the id of the new reply.
		int replyId = r.getJSONObject(0).getInt("replyId");
		UserInfo me = newUser("二楼" + System.nanoTime() % 10000);
		// as the topic page's bridge call "replyTopic" opens it
		ReplyTopicIdInfo info = new ReplyTopicIdInfo();
		info.setTopicId(id);
		info.setReplyId(replyId);
		info.setType(1);
		// The mentioned author is built by Gson from JSON holding uid and username.
		info.setAtuser(new Gson().fromJson(new JSONObject().put("uid", Integer.parseInt(first.getUid()))
				.put("username", first.getUserName()).toString(), AtUserInfo.class));
		CommentActivity reply = show(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("detail", info)).get();
		EditText text = (EditText) reply.findViewById(R.id.comment_text);
		// Replying to a reply starts the text with "@" and the author's name followed by a space.
		assertEquals("@" + first.getUserName() + " ", text.getText().toString());
		reply.findViewById(R.id.keyboard_pic).performClick();
		// The picture key starts nothing for a reply to a reply.
		assertNull(shadowOf(reply).getNextStartedActivity());
		type(text, "板凳");
		reply.findViewById(R.id.righttitle).performClick();
		idle(1500);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast().toString());
		synchronized (Backend.class) {
			// The second reply of the topic is this one; its parentId is the reply it answers.
			Backend.Reply mine = Backend.topics.get(id - 1).replies.get(1);
			assertEquals(replyId, mine.parentId);
			assertEquals(Integer.parseInt(me.getUid()), mine.uid);
			// WebActivity.jsCallback holds the new reply's id as a string.
			assertEquals(String.valueOf(mine.id), WebActivity.jsCallback);
		}
	}

	@Test
	public void aReplyNeedsTextAndTakesAtMostFourPhotos() throws Exception {
		newUser("四图" + System.nanoTime() % 10000);
		ReplyTopicIdInfo info = new ReplyTopicIdInfo();
		info.setTopicId(1);
		info.setReplyId(-1);
		// A reply of type 2 to topic 1 with no parent reply, marked by replyId -1.
		info.setType(2);
		CommentActivity reply = show(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("detail", info)).get();
		reply.findViewById(R.id.righttitle).performClick();
		// An empty reply is refused.
		assertEquals("请填写评论", ShadowToast.getTextOfLatestToast().toString());
		reply.findViewById(R.id.keyboard_pic).performClick();
		Intent wall = started(reply, PhotoWallActivity.class);
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			paths.add(photo(50, 50));
		shadowOf(reply).receiveResult(wall, 2, new Intent().putStringArrayListExtra("paths", paths));
		// Five photos come back, the app toasts its limit and keeps four in the grid.
		assertEquals("最多发表4张图片", ShadowToast.getTextOfLatestToast().toString());
		assertEquals(4, ((android.widget.GridView) reply.findViewById(R.id.comment_gridview)).getAdapter().getCount());
	}
}
