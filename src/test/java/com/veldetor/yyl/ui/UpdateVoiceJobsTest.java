/*
 * Robolectric tests that drive the app against in-process servers. The update tests replace the
 * backend's seeded version record with a 9.9.9 record and write a matching package file. They then
 * build MainActivity and check the notice text, the download and installer intent, or the hidden
 * negative button. The voice test inserts a received voice row through ChatProvider, opens
 * ChatActivity on that conversation and checks what Player's MediaPlayer was given. Host.start
 * runs once for the class, and @After restores the replaced version record and logs out, so no
 * test's state reaches the next.
 */
package com.veldetor.yyl.ui;

import static com.veldetor.yyl.ui.ListenWebHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldetor.yyl.Host;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Player;
import com.veldetor.yyl.xmpp.XmppConstants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.Files;

/** App update (UpdateVersionService with the download package) and voice playback (util.Player). */
@RunWith(RobolectricTestRunner.class)
public class UpdateVoiceJobsTest {

	/**
	 * Robolectric's application for the running test, used here for the content resolver and to
	 * read the activities the app started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The version record that was in Backend.seed before newerVersion replaced it; null when the
	 * test seeded none, which tells restore to leave the seed alone.
	 */
	private JsonElement seededVersion;

	@BeforeClass
	public static void servers() {
		// Runs once before any test of the class; every test talks to what it starts.
		Host.start();
	}

	@After
	public void restore() throws Exception {
		// JUnit makes a new instance per test method, so this is non-null only when newerVersion
		// ran in the current test.
		if (seededVersion != null) {
			// Locks the same monitor newerVersion uses when it swaps the record.
			synchronized (Backend.class) {
				Backend.seed.add("version", seededVersion);
			}
		}
		// Runs after every test, whether or not it logged in.
		logout();
	}

	/** The backend offers version 9.9.9, a package of `size` bytes served at its download URL. */
	private void newerVersion(int forced, int size) throws Exception {
		// Written into Files.uploads under the same name the downloadUrl below ends with, as
		// `size` zero bytes, so the downloaded length can be compared exactly (200000 in the first
		// test).
		FileOutputStream apk = new FileOutputStream(new File(Files.uploads, "yyl-9.9.9.apk"));
		apk.write(new byte[size]);
		apk.close();
		JsonObject v = new JsonObject();
		v.addProperty("code", "9.9.9");
		v.addProperty("downloadUrl", "http://download.example/files/yyl-9.9.9.apk");
		// The tests use 0 and 1; with 1 the notice's negative button is expected to be GONE.
		v.addProperty("forced", forced);
		v.addProperty("description", "修复了若干问题");
		v.addProperty("isComplete", 1);
		v.addProperty("md5", "");
		// Saving the old record and adding the new one in one synchronized block lets restore put
		// back exactly what was replaced.
		synchronized (Backend.class) {
			seededVersion = Backend.seed.get("version");
			Backend.seed.add("version", v);
		}
	}

	private AlertDialog notice() throws Exception {
		// Services are bound before MainActivity is built; the update notice is then expected to
		// become the latest AlertDialog.
		Host.bindServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The expected message joins the fixed prefix, the code 9.9.9 and the description from
		// newerVersion with newlines.
		assertEquals("发现新版本：\n9.9.9\n修复了若干问题", shadowOf(notice).getMessage().toString());
		return notice;
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		newerVersion(0, 200000);
		AlertDialog notice = notice();
		// Accepting the notice starts the download; after idling, the newest dialog must be the
		// progress dialog, checked by its title.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新中", shadowOf(progress).getTitle().toString());

		// The progress dialog closing marks the end of the download; only then are the saved file
		// and the installer intent checked.
		until(() -> !progress.isShowing());
		// The package is saved as yyl.apk in MyApplication.download whatever the server calls it,
		// and must hold all 200000 bytes newerVersion wrote.
		File apk = new File(MyApplication.download, "yyl.apk");
		assertEquals(200000, apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent carries a file URI of the saved package with the package-archive
		// MIME type.
		assertEquals("file://" + apk.getPath(), install.getData().toString());
	}

	@Test
	public void aForcedUpdateOffersNoLater() throws Exception {
		newerVersion(1, 10);
		// Forced update: the negative button still exists but is GONE; a 10-byte package suffices
		// since nothing is downloaded.
		assertEquals(View.GONE, notice().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aVoiceMessageTappedInAChatPlaysFromTheFileServer() throws Exception {
		login(phone());
		// a voice message from user 10001, as the chat service stores what arrives
		ContentValues voice = new ContentValues();
		// from_me 0 marks the row as received; the jid is user 10001 at XmppConstants.HOST_NAME,
		// matching the uid extra given to ChatActivity below.
		voice.put("from_me", 0);
		voice.put("jid", "10001@" + XmppConstants.HOST_NAME);
		voice.put("mt", "nor");
		voice.put("contentType", "voice");
		// A server-relative path; the assertion below expects Player's data source to be this path
		// on the file server.
		voice.put("content", "/files/v1.m4a");
		voice.put("voiceLength", "3");
		voice.put("senderName", "影迷小王");
		voice.put("date", System.currentTimeMillis());
		voice.put("read", "1");
		voice.put("pid", "v1");
		app.getContentResolver().insert(ChatProvider.CONTENT_URI, voice);
		// Every data source is reported as 3000 ms long with no preparation delay, so the shadow
		// player can prepare and start without extra steps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		Host.bindServices();
		Intent open = new Intent(app, ChatActivity.class).putExtra("uid", "10001").putExtra("name", "影迷小王")
				.putExtra("head", "");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		// The chat list loads asynchronously; wait until at least the inserted row is in its
		// adapter.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The newest message is the last adapter position; a fresh row view is built for it and
		// its relativeLayout1 is clicked, as a tap on the bubble.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		row.findViewById(R.id.relativeLayout1).performClick();
		idle(100);

		// Player.getInstance gives the player whose mediaPlayer field is inspected; it must have
		// the file server's URL as data source and be playing.
		android.media.MediaPlayer playing = Player.getInstance(chat).mediaPlayer;
		assertEquals(DataSource.toDataSource("http://download.example/files/v1.m4a"),
				shadowOf(playing).getDataSource());
		assertTrue(playing.isPlaying());
	}
}
