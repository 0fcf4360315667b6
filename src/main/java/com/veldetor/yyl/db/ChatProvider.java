/*
 * Defines the private-chat message table and its content provider. TableProvider, given the
 * authority and table name, serves the URIs, and createHelper supplies the helper that creates
 * chat.db. createHelper also keeps that helper in a static field, so the static deleteAllData can
 * clear the table at logout.
 */
package com.veldetor.yyl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Private chat messages, one row per message sent or received (SmackImpl stores them, ChatActivity
 * shows those of one peer and marks them read through their row URI).
 * Table chats in chat.db, rows at CONTENT_URI and CONTENT_URI/_id;
 * columns besides _id:
 * <ul>
 * <li>date: time of the message, ms</li>
 * <li>from_me: 1 sent by the user, 0 received</li>
 * <li>jid: the peer's bare JID</li>
 * <li>mt: message type: nor, sp</li>
 * <li>contentType: text, pic, voice, topic</li>
 * <li>content</li>
 * <li>senderIcon</li>
 * <li>voiceLength</li>
 * <li>senderName</li>
 * <li>read: 0 unread, 1 read (2 acknowledged, sent ones)</li>
 * <li>pid: packet id</li>
 * </ul>
 */
public class ChatProvider extends TableProvider {

	public static final String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.Chats";
	public static final String TABLE_NAME = "chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Static, so deleteAllData can reach the database without a provider instance. It is null
	 * until the provider's onCreate has run.
	 */
	private static SQLiteOpenHelper mOpenHelper;

	public ChatProvider() {
		super(AUTHORITY, TABLE_NAME);
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		// Sets the static helper that deleteAllData uses, then returns the same helper for the
		// provider's own queries.
		mOpenHelper = new DatabaseHelper(getContext());
		return mOpenHelper;
	}

	/**
	 * Deletes every message (logout). Runs directly on the database, so no
	 * content observer is notified.
	 */
	public static void deleteAllData() {
		// A null where clause removes every row.
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "chat.db";
		/** Raising it drops the table and its rows in onUpgrade. */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column names must match the keys that readers use; ChatAdapter reads date,
			// from_me, mt, contentType, content, senderIcon and voiceLength, and parses
			// voiceLength, stored as TEXT, as an integer.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "date INTEGER,"
					+ "from_me INTEGER,"
					+ "jid TEXT,"
					+ "mt TEXT,"
					+ "contentType TEXT,"
					+ "content TEXT,"
					+ "senderIcon TEXT,"
					+ "voiceLength TEXT,"
					+ "senderName TEXT,"
					+ "read INTEGER,"
					+ "pid TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses onCreate so the new table has the current schema; oldVersion is not
			// consulted.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
