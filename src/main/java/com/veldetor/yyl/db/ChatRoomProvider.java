/*
 * Defines the chat-room table and its content provider. TableProvider serves the URIs for this
 * authority and table, and createHelper supplies the helper for chatroom.db. createHelper also
 * keeps that helper in a static field, so the static deleteAllData can clear all rooms.
 */
package com.veldetor.yyl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The rooms the server reported with messages (muc#notify), with their icon, title and description.
 * Table chatrooms in chatroom.db, rows at CONTENT_URI and CONTENT_URI/_id;
 * columns besides _id:
 * <ul>
 * <li>jid</li>
 * <li>seq</li>
 * <li>size</li>
 * <li>icon</li>
 * <li>title</li>
 * <li>desc</li>
 * <li>level: pin order</li>
 * </ul>
 */
public class ChatRoomProvider extends TableProvider {

	public static final String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.ChatRooms";
	public static final String TABLE_NAME = "chatrooms";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Static, so deleteAllData can reach the database without a provider instance. It is null
	 * until the provider's onCreate has run.
	 */
	private static SQLiteOpenHelper mOpenHelper;

	public ChatRoomProvider() {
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
	 * Deletes every room. Runs directly on the database, so no
	 * content observer is notified.
	 */
	public static void deleteAllData() {
		// A null where clause removes every row.
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "chatroom.db";
		/** Raising it drops the table and its rows in onUpgrade. */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// seq and size are TEXT, so any comparison or ordering on them works on strings; only
			// level, the pin order, is numeric.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "jid TEXT,"
					+ "seq TEXT,"
					+ "size TEXT,"
					+ "icon TEXT,"
					+ "title TEXT,"
					+ "desc TEXT,"
					+ "level INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses onCreate for the current schema, whatever oldVersion was.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
