/*
 * Stores the XMPP roster in its own SQLite file and serves it through TableProvider, which does
 * all the URI matching and row access. createHelper runs once from the base class's onCreate and
 * also keeps the helper in a static field, so deleteAllData can clear the same table without going
 * through a ContentResolver.
 */
package com.veldetor.yyl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The XMPP roster, one row per contact with its presence.
 * Table roster in roster.db, rows at CONTENT_URI and CONTENT_URI/_id;
 * columns besides _id:
 * <ul>
 * <li>jid</li>
 * <li>alias</li>
 * <li>status_mode: StatusMode ordinal</li>
 * <li>status_message</li>
 * <li>roster_group</li>
 * </ul>
 */
public class RosterProvider extends TableProvider {

	public static final String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.Roster";
	public static final String TABLE_NAME = "roster";
	/**
	 * Same authority and table as TableProvider's content URI, so the rows returned by insert,
	 * such as CONTENT_URI/3, fall under it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Static, so deleteAllData can reach the database without a provider instance. It is null
	 * until the provider's onCreate has run.
	 */
	private static SQLiteOpenHelper mOpenHelper;

	public RosterProvider() {
		super(AUTHORITY, TABLE_NAME);
	}

	@Override
	protected SQLiteOpenHelper createHelper() {
		mOpenHelper = new DatabaseHelper(getContext());
		return mOpenHelper;
	}

	/**
	 * Deletes every contact. Runs directly on the database, so no
	 * content observer is notified.
	 */
	public static void deleteAllData() {
		// A null where clause removes every row, whatever its jid or group.
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "roster.db";
		/** Raising it drops the table and its rows in onUpgrade. */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Queries without a sort order come back in _id order, which AUTOINCREMENT keeps in
			// insert order.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "jid TEXT,"
					+ "alias TEXT,"
					+ "status_mode INTEGER,"
					+ "status_message TEXT,"
					+ "roster_group TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
