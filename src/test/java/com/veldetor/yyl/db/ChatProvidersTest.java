/*
 * Exercises the private chat and group chat content providers through a ContentResolver, with the
 * same column names and selections the app uses. One test inserts a received message, counts it as
 * unread by jid, marks its row read through the item URI and sees the count drop to zero. The
 * other stores several sequence numbers for one room and checks that an aggregate query returns
 * the largest as a number.
 */
package com.veldetor.yyl.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores the private and group chats read and write, used as SmackImpl and the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ChatProvidersTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Counts rows of the jid whose read column matches "0"; selection arguments are always passed
	 * as strings.
	 */
	private int unread(String jid) {
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, "jid=? and read=?", new String[] { jid, "0" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void aReceivedMessageIsListedForItsJidUntilItsRowIsMarkedRead() {
		ContentValues values = new ContentValues();
		values.put("from_me", 0);
		values.put("jid", "10002@mychat");
		values.put("mt", "nor");
		values.put("contentType", "text");
		values.put("content", "hello");
		values.put("senderName", "fan");
		values.put("date", 1700000000000L);
		// Stored as the string "0" here but updated later with the int 1; the unread count going
		// from 1 to 0 shows that both forms are matched.
		values.put("read", "0");
		values.put("pid", "p1");
		// The returned URI names the new row, and its last path segment is used as the id below.
		Uri row = resolver.insert(ChatProvider.CONTENT_URI, values);

		Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { "_id", "content", "read" }, "jid = ?",
				new String[] { "10002@mychat" }, null);
		c.moveToFirst();
		assertEquals("hello", c.getString(1));
		c.close();
		assertEquals(1, unread("10002@mychat"));

		ContentValues read = new ContentValues();
		read.put("read", 1);
		// The item URI is built by hand from the authority and the row id, which targets the
		// single row rather than a selection.
		resolver.update(Uri.parse("content://com.veldetor.yyl.db.belvebex.provider.Chats/chats/"
				+ row.getLastPathSegment()), read, null, null);
		assertEquals(0, unread("10002@mychat"));
	}

	@Test
	public void theHistorySyncGetsTheLargestSeqOfTheRoomAsANumber() {
		// Values are inserted out of order and with different numbers of digits: compared as text,
		// the largest would be "7", so the expected 12 requires numeric comparison.
		for (String seq : new String[] { "3", "12", "7" }) {
			ContentValues values = new ContentValues();
			values.put("room_id", "5001");
			values.put("room_jid", "5001@1007.mychat");
			values.put("message", "{\"mt\":\"nor\"}");
			values.put("seq", seq);
			resolver.insert(GroupChatProvider.CONTENT_URI, values);
		}
		// An aggregate in the projection, with an alias, so the column can be found by name as
		// maxseq.
		Cursor c = resolver.query(GroupChatProvider.CONTENT_URI, new String[] { "max(seq) as maxseq" }, "room_id=?",
				new String[] { "5001" }, null);
		c.moveToFirst();
		assertEquals(12, c.getInt(c.getColumnIndex("maxseq")));
		c.close();
	}
}
