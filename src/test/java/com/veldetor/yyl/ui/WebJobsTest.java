/*
 * Robolectric tests that drive the app's web pages through their JavaScript bridge handlers and
 * native buttons, then check what reached Backend and what script each page was sent back. Each
 * test builds the next activity from the intent the previous screen started, so a flow runs the
 * same way a user's taps would. Backend's static lists (comments, statistics, topics) are read
 * directly as the record of server-side effects. until and idle wait for the asynchronous posts
 * and uploads. Host is started once for the class, and every test ends logged out, so each test
 * begins without a login.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ListenWebHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import backend.Backend;
import backend.Ftp;

/**
 * H5 pages and their JavaScript bridge: content detail with comments, the comment-reply page, topic
 * detail, generic pages and the bridge itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/** What the home page's topic link sends, read from the page (assets wap_local.zip, wap/index.html). */
	static final String CONTENT = homeLink();

	/**
	 * Reads wap/index.html out of the packaged zip and returns the JSON object that the page's
	 * first link("topic", "goh5", {...}) call passes. If the page has no such call, group(1)
	 * throws IllegalStateException and the class fails to initialize.
	 */
	static String homeLink() {
		try (ZipFile zip = new ZipFile("src/main/assets/wap_local.zip")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// entry as one string.
			String page = new Scanner(zip.getInputStream(zip.getEntry("wap/index.html")), "UTF-8").useDelimiter("\\A").next();
			// DOTALL lets the object span lines. The lazy group ends at the first closing brace
			// followed by "});", so a nested object such as {"a":{"b":1}}); is still taken whole.
			Matcher link = Pattern.compile("link\\(\"topic\", \"goh5\", (\\{.*?\\})\\);", Pattern.DOTALL).matcher(page);
			link.find();
			// Parsing and re-serializing drops the page's whitespace and line breaks, so CONTENT
			// is compact JSON.
			return JsonParser.parseString(link.group(1)).toString();
		} catch (IOException e) {
			// A static initializer cannot throw a checked IOException, so it is wrapped.
			throw new RuntimeException(e);
		}
	}

	@BeforeClass
	public static void servers() {
		// Runs once before any test in the class, not before each one.
		Host.start();
	}

	@After
	public void loggedOut() throws Exception {
		// Tests that expect a logged-out start, such as the no-login comment and topic tests, rely
		// on this running after every test.
		logout();
	}

	/**
	 * MainActivity and WebviewDetail both wrap their WebView in a PullToRefreshWebView with id
	 * pull_webview; the bridge calls go to the inner view.
	 */
	static WebView web(Activity a) {
		return ((PullToRefreshWebView) a.findViewById(R.id.pull_webview)).getRefreshableView();
	}

	/** The home tab's page, as MainActivity shows it first. */
	static MainActivity home() {
		// Called before the activity is built, so it has already run when setup() reaches
		// onCreate.
		Host.bindServices();
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The home page's link to a content opens its detail page. */
	static WebviewDetail contentPage() throws Exception {
		MainActivity main = home();
		// Sends the same message the home page's topic link sends, so the detail page opens the
		// way a tap would open it.
		callHandler(web(main), "goh5", CONTENT);
		WebviewDetail detail = open(main, WebviewDetail.class);
		pageLoaded(web(detail));
		return detail;
	}

	private static JsonObject lastComment() {
		// Holds the Backend.class monitor while reading, the lock that XmppRooms also takes around
		// Backend state. The list must not be empty, or get throws IndexOutOfBoundsException.
		synchronized (Backend.class) {
			return Backend.comments.get(Backend.comments.size() - 1);
		}
	}

	/**
	 * WebviewDetail and WebviewCommentDetail share this box id, so the helper serves both pages.
	 */
	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.detail_edittext)).setText(text);
	}

	@Test
	public void aHomePageLinkOpensTheContentWhereATextCommentIsPosted() throws Exception {
		String uid = login(phone());
		MainActivity main = home();
		// Taken before the link is followed, so the later until can see that opening the content
		// added a statistics record.
		int statistics = Backend.statistics.size();
		callHandler(web(main), "goh5", CONTENT);
		Intent intent = started(main, WebviewDetail.class);
		WebGoPageInfo info = (WebGoPageInfo) intent.getSerializableExtra("goPageInfo");
		// CONTENT carries the relative path wap/detail.html?id=1; the intent holds it resolved
		// against the static host.
		assertEquals("http://static.example/wap/detail.html?id=1", info.getUrl());
		until(() -> Backend.statistics.size() > statistics);

		// Only create() is run here, so the first loaded URL, the page itself, can be checked
		// before start and resume send the site-info script.
		ActivityController<WebviewDetail> page = Robolectric.buildActivity(WebviewDetail.class, intent).create();
		WebviewDetail detail = page.get();
		assertEquals(info.getUrl(), shadowOf(web(detail)).getLastLoadedUrl());
		page.start().resume().visible();
		idle(100);
		// the page is told who is logged in
		String site = shadowOf(web(detail)).getLastLoadedUrl();
		// The site info is JSON passed as a JavaScript string, so its quotes arrive escaped. For
		// uid 12 the URL contains \"uid\":\"12.
		assertTrue(site, site.startsWith("javascript:MYAPP.setMYSiteInfo(\"{") && site.contains("\\\"uid\\\":\\\"" + uid));
		assertEquals("话题详情", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.top_right_btn).getVisibility());
		pageLoaded(web(detail));

		type(detail, "结局太好看了");
		TextView submit = (TextView) detail.findViewById(R.id.detail_submit);
		// With text in the box, the button reads 评论 (comment) rather than switching to voice.
		assertEquals("评论", submit.getText().toString());
		submit.performClick();
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject comment = lastComment();
		assertEquals(uid, comment.get("uid").getAsString());
		assertEquals("1", comment.get("id").getAsString());
		assertEquals("结局太好看了", comment.get("content").getAsString());
		// A successful post empties the box.
		assertEquals("", ((EditText) detail.findViewById(R.id.detail_edittext)).getText().toString());
		String js = lastJs(web(detail));
		// The page is told to refresh its comments and given the new comment's id.
		assertTrue(js, js.contains("refreshContentComment") && js.contains(comment.get("commentId").getAsString()));
	}

	@Test
	public void commentingWithoutLoginWithBlankTextOrAnEndedLoginPostsNothing() throws Exception {
		// No login yet, so the first submit is refused with a toast and a Login screen.
		WebviewDetail detail = contentPage();
		type(detail, "好");
		detail.findViewById(R.id.detail_submit).performClick();
		assertEquals("登录后才能评论", ShadowToast.getTextOfLatestToast());
		started(detail, Login.class);

		String phone = phone();
		login(phone);
		WebviewDetail page = contentPage();
		View submit = page.findViewById(R.id.detail_submit);
		int comments = Backend.comments.size();
		// Three spaces count as blank, the same as an empty box.
		type(page, "   ");
		submit.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// A refused comment leaves the button usable.
		assertTrue(submit.isClickable());
		// a failed comment (the login has ended on another phone) clears the box; the button works again
		DataPost.login(page, phone, "123456");
		type(page, "好");
		submit.performClick();
		// This failure shows only as the box being cleared, so the wait is on the text rather than
		// on a toast.
		until(() -> "".equals(((EditText) page.findViewById(R.id.detail_edittext)).getText().toString()));
		assertTrue(submit.isClickable());
		// The count is unchanged, so the failed post added nothing.
		assertEquals(comments, Backend.comments.size());
	}

	/** Holds the talk button, the microphone records for a while, and lets go at releaseY. */
	static void holdToTalk(Activity a, float pressY, float releaseY) throws Exception {
		// The move and the release both use releaseY. With a press at 200 and a release at 20, the
		// finger has moved 180 px up, which the reply test expects to cancel. With 10 and 10 there
		// is no movement and the recording is sent.
		View talk = a.findViewById(R.id.detail_record_btn);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, pressY, 0));
		// Waits long enough after the press that the release is not taken as a tap that is too
		// short.
		idle(600);
		// the microphone fills the recorder's output file
		Field recorder = a.getClass().getDeclaredField("mRecorder");
		// mRecorder is private, so reflection is used to read the activity's MediaRecorder.
		recorder.setAccessible(true);
		String out = shadowOf((android.media.MediaRecorder) recorder.get(a)).getOutputPath();
		FileOutputStream audio = new FileOutputStream(new File(out));
		// 2048 zero bytes make the recording a non-empty file that can be uploaded.
		audio.write(new byte[2048]);
		audio.close();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, releaseY, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, releaseY, 0));
	}

	@Test
	public void aHeldTalkButtonUploadsAVoiceCommentAndATapIsTooShort() throws Exception {
		login(phone());
		WebviewDetail detail = contentPage();
		// With an empty box, the submit button switches the page to voice input, which shows the
		// talk button.
		detail.findViewById(R.id.detail_submit).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_record_btn).getVisibility());

		View talk = detail.findViewById(R.id.detail_record_btn);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up with no time between them: the recording is rejected as too short, and
		// nothing is posted.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("亲录音时间太短了", ShadowToast.getTextOfLatestToast());

		int comments = Backend.comments.size();
		holdToTalk(detail, 10, 10);
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject voice = lastComment();
		assertEquals(comments + 1, Backend.comments.size());
		// Type 2 marks a voice comment; its content is the uploaded file's URL.
		assertEquals(2, voice.get("type").getAsInt());
		assertTrue(voice.get("content").getAsString().startsWith("http://download.example/files/"));
		assertTrue(lastJs(web(detail)).contains("refreshContentComment"));
	}

	/** The phone's gallery (MediaStore images): the photos put here. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and shared across tests, so a test clears it before adding its photos.
		 */
		static final List<String> photos = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query returns one DATA row per listed path, whatever the uri, projection,
			// selection or sort.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String photo : photos) {
				c.addRow(new Object[] {photo});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives no uri, and delete and update change no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File file(String dir, String name) throws Exception {
		File f = new File(dir, name);
		// Creates any missing parent directories. An existing file is overwritten.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// 4096 zero bytes give the file a non-zero size.
		out.write(new byte[4096]);
		out.close();
		return f;
	}

	@Test
	public void aPageAsksForAPhotoWhichIsPickedFromTheWallUploadedAndHandedBack() throws Exception {
		login(phone());
		Gallery.photos.clear();
		Gallery.photos.add(file(MyApplication.ImgPath, "beach.jpg").getAbsolutePath());
		// Registered under MediaStore's authority, so the photo wall's image queries reach
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		WebviewDetail detail = contentPage();

		// The page asks for a photo. The selector is what the later afterPhotoUpload script must
		// name back.
		callHandler(web(detail), "uploadPhoto", "{\"selector\":\"#pic\"}");
		Intent pick = started(detail, PhotoWallActivity.class);
		assertEquals(9, pick.getIntExtra("type", 0));
		PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, pick).setup().get();
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		// the camera tile, then the photo
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.photo_wall_item_photo).performClick();
		assertTrue(wall.isFinishing());

		// Delivers the wall's result code and intent to the detail page, as if the wall had just
		// returned.
		shadowOf(detail).receiveResult(pick, shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
		until(() -> lastJs(web(detail)).contains("afterPhotoUpload"));
		String js = lastJs(web(detail));
		assertTrue(js, js.contains("#pic") && js.contains("files") && js.contains(".jpg"));
	}

	@Test
	public void aPageAsksForAVideoWhichGoesUpByFtpButNotAFileOfAnotherKind() throws Exception {
		login(phone());
		WebviewDetail detail = contentPage();
		// The handler name is used as spelled, uploadVedio.
		callHandler(web(detail), "uploadVedio", "{\"selector\":\"#video\"}");
		ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());

		File notes = file(MyApplication.Path, "notes.txt");
		shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(notes)));
		// A .txt file is refused with a toast, and no dialog stays showing.
		assertEquals("请选择正确的视屏文件！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		File clip = file(MyApplication.Path, "clip.mp4");
		shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String js = lastJs(web(detail));
		assertTrue(js, js.contains("afterVideoUpload") && js.contains("#video"));
		// Looks through what the FTP side received for a file named for content 1 (prefix 1_) with
		// an .mp4 extension, and checks that the page's script names that same file.
		String[] sent = new File(Ftp.home, "ftpFile").list();
		boolean found = false;
		for (String name : sent) {
			found |= name.startsWith("1_") && name.endsWith(".mp4") && js.contains(name);
		}
		assertTrue(found);
	}

	/** What a content page's comment list sends for "reply to this comment". */
	static final String REPLY = "{\"pagename\":\"comment_detail\",\"id\":\"1\",\"url\":\"wap/detail.html?id=1\","
			+ "\"title\":\"评论详情\",\"parent_comment_id\":\"%s\"}";

	@Test
	public void aCommentsReplyPagePostsAReplyToThatComment() throws Exception {
		String phone = phone();
		login(phone);
		WebviewDetail detail = contentPage();
		// The parent comment id, 7, fills the %s in REPLY.
		callHandler(web(detail), "goh5", String.format(REPLY, "7"));
		WebviewCommentDetail reply = open(detail, WebviewCommentDetail.class);
		assertEquals("评论详情", ((TextView) reply.findViewById(R.id.top_title)).getText().toString());
		pageLoaded(web(reply));

		View submit = reply.findViewById(R.id.detail_submit);
		type(reply, " ");
		submit.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isClickable());
		type(reply, "同意");
		submit.performClick();
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject comment = lastComment();
		assertEquals("7", comment.get("parent_comment_id").getAsString());
		assertEquals("同意", comment.get("content").getAsString());
		assertEquals("", ((EditText) reply.findViewById(R.id.detail_edittext)).getText().toString());
		assertTrue(lastJs(web(reply)).contains("refreshContentComment"));
		// After the reply, the parent comment id is left in WebviewDetail's static field.
		assertEquals("7", WebviewDetail.toCommentid);

		// a failed reply (the login has ended on another phone) clears the box
		DataPost.login(reply, phone, "123456");
		type(reply, "再说一句");
		submit.performClick();
		until(() -> "".equals(((EditText) reply.findViewById(R.id.detail_edittext)).getText().toString()));
		assertTrue(submit.isClickable());
	}

	@Test
	public void onTheReplyPageDraggingUpBeforeLettingGoCancelsTheVoiceReply() throws Exception {
		login(phone());
		WebviewDetail detail = contentPage();
		callHandler(web(detail), "goh5", String.format(REPLY, "7"));
		WebviewCommentDetail reply = open(detail, WebviewCommentDetail.class);
		reply.findViewById(R.id.detail_submit).performClick();
		int comments = Backend.comments.size();
		// Pressing at 200 and letting go at 20 is a drag upward before release, which cancels the
		// recording.
		holdToTalk(reply, 200, 20);
		// Gives an upload, if one had started, time to reach Backend before the count is checked.
		idle(1500);
		assertEquals(comments, Backend.comments.size());
	}

	static final String TOPIC = "{\"pagename\":\"topicDetail\",\"id\":\"1\",\"url\":\"wap/detail.html?id=1\"}";

	/** A page's link to topic 1 (seeded by user 10001 in the circle 都市情感剧). */
	private static ActivityController<WebActivity> topicPage() throws Exception {
		MainActivity main = home();
		callHandler(web(main), "goh5", TOPIC);
		Intent intent = started(main, WebActivity.class);
		// The topic id from TOPIC arrives as the int extra "detail".
		assertEquals(1, intent.getIntExtra("detail", -1));
		ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, intent).setup();
		final TextView title = (TextView) page.get().findViewById(R.id.centertitle);
		// The title is filled in after the topic loads, with the name of its circle.
		until(() -> "都市情感剧".equals(title.getText().toString()));
		return page;
	}

	static final String PAY = "{\"jsCallback\":\"afterPay\",\"orderId\":\"9\",\"money\":\"1.00\"}";

	@Test
	public void aTopicPageLikesOpensCommentAndChatAndItsPaymentStaysUnpaid() throws Exception {
		String uid = login(phone());
		// a content page asks to pay: the next topic page opened is asked to check
		callHandler(web(contentPage()), "apppay", PAY);
		ActivityController<WebActivity> page = topicPage();
		WebActivity topic = page.get();
		WebView w = (WebView) topic.findViewById(R.id.web_view);
		// The topic page loads detail_url with the topic id, not the url given in TOPIC.
		assertEquals(MyApplication.detail_url + "?id=1", shadowOf(w).getLastLoadedUrl());
		pageLoaded(w);
		assertTrue(lastJs(w).contains("payRstCallBack"));

		topic.findViewById(R.id.foot_praise).performClick();
		// Likes hold user ids as Integers, so the uid string is converted before the lookup.
		until(() -> Backend.topics.get(0).likes.contains(Integer.valueOf(uid)));
		// The label is a space followed by the like count; for 3 likes it reads " 3".
		assertEquals(" " + Backend.topics.get(0).likes.size(),
				((TextView) topic.findViewById(R.id.foot_praise)).getText().toString());
		boolean praised = false;
		for (Intent sent : shadowOf(topic.getApplication()).getBroadcastIntents()) {
			// A like is also broadcast as PRAISE with data 1.
			praised |= "PRAISE".equals(sent.getAction()) && sent.getIntExtra("data", 0) == 1;
		}
		assertTrue(praised);

		topic.findViewById(R.id.foot_comment).performClick();
		ReplyTopicIdInfo reply = (ReplyTopicIdInfo) started(topic, CommentActivity.class).getSerializableExtra("detail");
		assertEquals(1, reply.getTopicId());
		topic.findViewById(R.id.privatechat_layout).performClick();
		// Private chat opens with the topic's author, user 10001.
		assertEquals("10001", started(topic, ChatActivity.class).getStringExtra("uid"));

		// the page asks to pay; the payment service answers unpaid, and the page is asked to check
		callHandler(w, "apppay", PAY);
		for (Intent sent : shadowOf(topic.getApplication()).getBroadcastIntents()) {
			// An unpaid answer from the payment service must not broadcast PAY_OK.
			assertFalse("PAY_OK".equals(sent.getAction()));
		}
		String before = lastJs(w);
		// Pausing and resuming makes the page send payRstCallBack again.
		page.pause().resume();
		idle(100);
		assertTrue(lastJs(w).contains("payRstCallBack") && lastJs(w) != before);
		// a payment reported (here by the test) tells the page again
		before = lastJs(w);
		// PAY_OK is sent here by hand, as the app would send it after a payment.
		topic.sendBroadcast(new Intent("PAY_OK"));
		idle(100);
		assertTrue(lastJs(w).contains("payRstCallBack") && lastJs(w) != before);
	}

	@Test
	public void withoutLoginATopicsLikeCommentAndChatAskForALogin() throws Exception {
		// No login, so each of the three footer actions must lead to Login.
		WebActivity topic = topicPage().get();
		int likes = Backend.topics.get(0).likes.size();
		topic.findViewById(R.id.foot_praise).performClick();
		started(topic, Login.class);
		topic.findViewById(R.id.foot_comment).performClick();
		started(topic, Login.class);
		topic.findViewById(R.id.privatechat_layout).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		started(topic, Login.class);
		idle(300);
		// Waits, then checks that the refused like changed nothing on Backend.
		assertEquals(likes, Backend.topics.get(0).likes.size());
	}

	@Test
	public void aDeletedTopicsPageIgnoresLikeAndCommentAndGoesBack() throws Exception {
		login(phone());
		MainActivity main = home();
		// No topic has id 99999, so the page has no topic to act on.
		callHandler(web(main), "goh5", "{\"pagename\":\"topicDetail\",\"id\":\"99999\",\"url\":\"wap/detail.html?id=99999\"}");
		WebActivity topic = open(main, WebActivity.class);
		idle(300);
		topic.findViewById(R.id.foot_praise).performClick();
		topic.findViewById(R.id.foot_comment).performClick();
		// Drains every started intent. Only the home screen's SignIn may appear, so neither like
		// nor comment started anything.
		for (Intent sent; (sent = shadowOf(topic).getNextStartedActivity()) != null;)
			assertEquals(SignIn.class.getName(), sent.getComponent().getClassName()); // the home's daily sign-in
		topic.findViewById(R.id.leftpic).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void theUserCentresPrizeAndTipPagesShowTheirPageAndReloadOnAPull() throws Exception {
		login(phone());
		MainActivity main = home();
		// Switches to the user-centre tab, where the prize and tips entries are.
		main.findViewById(R.id.tab_btn_my).performClick();
		idle(300);
		main.findViewById(R.id.my_gift_layout).performClick();
		WebCommon prizes = open(main, WebCommon.class);
		assertEquals("我的奖品", ((TextView) prizes.findViewById(R.id.centertitle)).getText().toString());
		PullToRefreshWebView pull = (PullToRefreshWebView) prizes.findViewById(R.id.pullToRefreshWebView);
		WebView w = pull.getRefreshableView();
		// A pull-to-refresh must reload the page exactly once.
		pull.doPullRefreshing(false, 0);
		idle(100);
		assertEquals(1, shadowOf(w).getReloadInvocations());

		main.findViewById(R.id.play_tour_layout).performClick();
		Intent intent = started(main, WebRewardActivity.class);
		// The tips URL travels in the extra named "type".
		assertEquals(MyApplication.play_tour_url, intent.getStringExtra("type"));
		WebRewardActivity tips = Robolectric.buildActivity(WebRewardActivity.class, intent).setup().get();
		String site = shadowOf(((PullToRefreshWebView) tips.findViewById(R.id.pullToRefreshWebView))
				.getRefreshableView()).getLastLoadedUrl();
		// The tips page, too, gets the site-info script as its last load.
		assertTrue(site, site.startsWith("javascript:MYAPP.setMYSiteInfo("));
	}

	/** Opens the scanner from the web home tab's scan button; its camera shows a QR code of text. */
	static MipcaActivityCapture scan(String text) throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.web_home_search).performClick();
		MipcaActivityCapture capture = open(main, MipcaActivityCapture.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Tells the preview's surface callbacks the surface exists, which is what makes the
		// activity open its camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// camera is a private field of MipcaActivityCapture, read by reflection.
		Field opened = MipcaActivityCapture.class.getDeclaredField("camera");
		opened.setAccessible(true);
		Camera camera = (Camera) opened.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a preview frame as the camera gives it (NV21): the code's luminance, then neutral colour
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame is width times height luminance bytes, then half as many chroma bytes. For
		// 640x480 that is 460800 bytes, 307200 of them luminance.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral value for the chroma bytes that follow the luminance plane.
		Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < size.width * size.height; i++) {
			// Row-major order: byte i is pixel x = i % width, y = i / width. A dark module becomes
			// 0 and a light one 255.
			frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The capture activity finishes once it has decoded a code.
		until(() -> capture.isFinishing());
		return capture;
	}

	@Test
	public void theHomeTabsScanOpensALinkCodeAndShowsATextCode() throws Exception {
		MipcaActivityCapture link = scan("http://static.example/wap/special.html?id=3");
		// A code holding a URL opens WebCommon with that URL; a code holding plain text is shown
		// as a toast.
		assertEquals("http://static.example/wap/special.html?id=3", started(link, WebCommon.class).getStringExtra("type"));
		scan("周末一起看电视");
		assertEquals("周末一起看电视", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBridgeAnswersInitAndOpensTheNativePagesAPageNames() throws Exception {
		String uid = login(phone());
		WebviewDetail detail = contentPage();
		WebView w = web(detail);

		// A raw bridge message. The answer must name callback js_cb_1 and include the user's uid
		// and 1007.
		pageSends(w, "{\"handlerName\":\"initMYAPP\",\"callbackId\":\"js_cb_1\"}");
		String js = lastJs(w);
		assertTrue(js, js.contains("js_cb_1") && js.contains(uid) && js.contains("1007"));

		callHandler(w, "gonative", "{\"pagename\":\"personalPage\",\"uid\":\"10001\"}");
		assertEquals(10001, started(detail, OtherUserActivity.class).getIntExtra("detail", 0));
		callHandler(w, "gonative", "{\"pagename\":\"circleDetail\",\"id\":\"101\"}");
		assertEquals(101, started(detail, CircleTeamActivity.class).getIntExtra("detail", 0));
		callHandler(w, "gonative", "{\"pagename\":\"baoliao\"}");
		started(detail, MyBaoLiao.class);
		callHandler(w, "playVideo", "{\"url\":\"http://download.example/files/clip.mp4\",\"title\":\"片段\"}");
		WebGoPageInfo video = (WebGoPageInfo) started(detail, MPlayerActivity.class).getSerializableExtra("goPageInfo");
		assertEquals("http://download.example/files/clip.mp4", video.getUrl());
		callHandler(w, "login", "{}");
		started(detail, Login.class);
		// A tel: link is taken over by the app and starts a dial intent instead of loading in the
		// page.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:4000000000"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
		// a link takes the page to another site, which is not given the user
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://elsewhere.example/", null);
		pageSends(w, "{\"handlerName\":\"initMYAPP\",\"callbackId\":\"js_cb_2\"}");
		js = lastJs(w);
		assertTrue(js, js.contains("js_cb_2") && !js.contains("userInfo"));

		logout();
		// Once logged out, opening a native page that needs a login starts Login instead.
		callHandler(w, "gonative", "{\"pagename\":\"baoliao\"}");
		started(detail, Login.class);
		// goBack from the page closes its activity.
		callHandler(w, "goBack", "{}");
		assertTrue(detail.isFinishing());
	}
}
