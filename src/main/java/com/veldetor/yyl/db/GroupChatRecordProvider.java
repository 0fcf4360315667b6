/*
 * Stores the fan-group room list in its own SQLite file and serves it through the shared
 * TableProvider, which handles every query, insert, update and delete. Its own parts are the
 * schema and a static helper reference. createHelper is called once from TableProvider.onCreate;
 * it hands the helper to the base class and also keeps it for deleteAllData, so the provider and
 * that static method work on the same database.
 */
package com.veldetor.yyl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The fan-group list, one row per room with its last message (FansTeamActivity_new shows it by
 * level, highest first).
 * Table groupchatrecords in groupchatrecord.db, rows at CONTENT_URI and CONTENT_URI/_id;
 * columns besides _id:
 * <ul>
 * <li>date</li>
 * <li>jid: the room id</li>
 * <li>head_url</li>
 * <li>name</li>
 * <li>desc</li>
 * <li>level: pin order</li>
 * <li>message: the last message</li>
 * <li>messagetype</li>
 * <li>read</li>
 * </ul>
 */
public class GroupChatRecordProvider extends TableProvider {

	public static final String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.GroupChatRecords";
	public static final String TABLE_NAME = "groupchatrecords";
	/**
	 * Built from the same authority and table name as TableProvider's own content URI, so the row
	 * URIs that insert returns, such as CONTENT_URI/7, lie under it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Static, so deleteAllData can reach the database without a provider instance. It is null
	 * until the provider's onCreate has run.
	 */
	private static SQLiteOpenHelper mOpenHelper;

	public GroupChatRecordProvider() {
		super(AUTHORITY, TABLE_NAME);
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		mOpenHelper = new DatabaseHelper(getContext());
		return mOpenHelper;
	}

	/**
	 * Deletes every room record (logout). Runs directly on the database, so no
	 * content observer is notified.
	 */
	public static void deleteAllData() {
		// A null where clause matches every row; the deleted count is dropped.
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "groupchatrecord.db";
		/** Raising it drops the table and its rows in onUpgrade. */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The _id column is what TableProvider matches row URIs against, and what it sorts by
			// when no order is given.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "date INTEGER,"
					+ "jid TEXT,"
					+ "head_url TEXT,"
					+ "name TEXT,"
					+ "desc TEXT,"
					+ "level INTEGER,"
					+ "message TEXT,"
					+ "messagetype TEXT,"
					+ "read INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
