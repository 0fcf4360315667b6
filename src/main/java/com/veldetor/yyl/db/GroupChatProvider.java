/*
 * Defines the fan-group message table and its content provider. TableProvider serves the URIs for
 * this authority and table, and createHelper supplies the helper for groupchat.db. createHelper
 * also keeps that helper in a static field, so the static deleteAllData can clear every group
 * message at logout.
 */
package com.veldetor.yyl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Fan-group messages, one row per message (MutilchatActivity shows those of one room; the history
 * sync asks for max(seq) of a room).
 * Table groupchats in groupchat.db, rows at CONTENT_URI and CONTENT_URI/_id;
 * columns besides _id:
 * <ul>
 * <li>come</li>
 * <li>from_id: sender uid</li>
 * <li>room_jid</li>
 * <li>room_id</li>
 * <li>username</li>
 * <li>message: the body JSON</li>
 * <li>at: 1 when it @-mentions the user</li>
 * <li>read</li>
 * <li>date</li>
 * <li>pid: packet id</li>
 * <li>seq: the room's sequence number</li>
 * <li>srole</li>
 * </ul>
 */
public class GroupChatProvider extends TableProvider {

	public static final String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.GroupChats";
	public static final String TABLE_NAME = "groupchats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Static, so deleteAllData can reach the database without a provider instance. It is null
	 * until the provider's onCreate has run.
	 */
	private static SQLiteOpenHelper mOpenHelper;

	public GroupChatProvider() {
		super(AUTHORITY, TABLE_NAME);
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		// Sets the static helper that deleteAllData uses, then returns the same helper for the
		// provider.
		mOpenHelper = new DatabaseHelper(getContext());
		return mOpenHelper;
	}

	/**
	 * Deletes every group message (logout). Runs directly on the database, so no
	 * content observer is notified.
	 */
	public static void deleteAllData() {
		// A null where clause removes every row.
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "groupchat.db";
		/** Raising it drops the table and its rows in onUpgrade. */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// seq is INTEGER, so max(seq) for a room compares numbers, for example 10 above 9.
			// come, from_id, at, read and date are integers too.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "come INTEGER,"
					+ "from_id INTEGER,"
					+ "room_jid TEXT,"
					+ "room_id TEXT,"
					+ "username TEXT,"
					+ "message TEXT,"
					+ "at INTEGER,"
					+ "read INTEGER,"
					+ "date INTEGER,"
					+ "pid TEXT,"
					+ "seq INTEGER,"
					+ "srole TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses onCreate for the current schema, whatever oldVersion was.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
