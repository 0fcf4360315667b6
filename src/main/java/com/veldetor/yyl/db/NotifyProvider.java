/*
 * Exposes one SQLite table of notification messages through an Android ContentProvider addressed
 * by CONTENT_URI. A UriMatcher maps the table URI to a whole-table code and the table URI plus a
 * numeric id to a single-row code. getType, insert, query and update branch on that code and
 * reject anything else. The database helper is created in onCreate and kept in a static field that
 * the static deleteAllData also uses, so that method works only after the provider exists. insert
 * and update notify the ContentResolver, and query registers its cursor for those notifications.
 */
package com.veldetor.yyl.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class NotifyProvider extends ContentProvider {
    public final static String TABLE_NAME = "notifys";

	/**
	 * This must match the authority the provider is registered under, or the resolver will not
	 * route CONTENT_URI here.
	 */
	public final static String AUTHORITY = "com.veldetor.yyl.db.belvebex.provider.notifys";
	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/notifys");

	/** messages, all */
	private final static int MESSAGES = 1;
	/** messages, single */
	private final static int MESSAGE_ID = 2;

	private static final UriMatcher URI_MATCHER;
	/*
	 * Initializes the UriMatcher object, to recognize URIs that are handled by
	 * this provider
	 */
	static {
		// Creates an object that associates content URIs with numeric codes
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
	}

    /**
     * private internal class for helping with creation and upgrades.
     */
    private static class NotifyDatabaseHelper extends SQLiteOpenHelper {
        private final static String DATABASE_NAME = "notify.db";
        /**
         * Raising this number makes onUpgrade run on existing databases.
         */
        private final static int DATABASE_VERSION = 7;

        public NotifyDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
			Log.e("sssss","     database create table ");
			//read 字段  0 代表 未读 ，1代表 已读
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + NotifyConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + NotifyConstants.DATE + " INTEGER,"
                    + NotifyConstants.DIRECTION + " INTEGER,"
                    + NotifyConstants.SEND_JID + " TEXT,"
                    + NotifyConstants.ROLE + " TEXT,"
                    + NotifyConstants.JID + " TEXT,"
                    + NotifyConstants.NAME + " TEXT,"
                    + NotifyConstants.MESSAGE + " TEXT,"
                    + NotifyConstants.DELIVERY_STATUS + " INTEGER,"
					+ NotifyConstants.ROOM_NAME + " TEXT,"
					+ NotifyConstants.PACKET_ID + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so every stored
            // notification is lost.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(db);
        }

    }

    /**
     * Shared by all provider methods and by deleteAllData, and null until onCreate runs.
     */
    private static SQLiteOpenHelper mOpenHelper;

    /**
	 * Column names and MIME types of the notifys table.
	 */
	public static final class NotifyConstants implements BaseColumns {

		/** The content(MIME) type of CONTENT_URI */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.yaxim.notify";

		/**
		 * The content(MIME) type of a single notify
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.yaxim.notify";

		public static final String DATE = "date";
		/**
		 * Several Java names differ from the stored column names: DIRECTION is from_me,
		 * DELIVERY_STATUS is read and PACKET_ID is pid.
		 */
		public static final String DIRECTION = "from_me";
		/** userJID */
		public static final String JID = "jid";
		public static final String SEND_JID = "send_jid";

		public static final int MANAGER = 0;
		public static final int GUEST = 1;

		public static final String ROLE = "role";
		public static final String NAME = "name";
		public static final String MESSAGE = "message";
		public static final String DELIVERY_STATUS = "read";
		public static final int DS_NEW = 0;
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;

		public static final String ROOM_NAME = "roomname";
		public static final String PACKET_ID = "pid";

		/**
		 * Lists the seven columns insert demands. Delivery status, room name and packet id may be
		 * omitted and are then stored as null.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(DATE);
			tmpList.add(DIRECTION);
			tmpList.add(JID);
			tmpList.add(ROLE);
			tmpList.add(SEND_JID);
			tmpList.add(NAME);
			tmpList.add(MESSAGE);
			return tmpList;
		}
	}

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		return 0;
	}

    public static void deleteAllData(){
        // Runs a raw DELETE on every row and sends no change notification, so open cursors are not
        // told to reload.
        mOpenHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME);
    }

	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		case MESSAGES:
			return NotifyConstants.CONTENT_TYPE;
		case MESSAGE_ID:
			return NotifyConstants.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Inserts are accepted only on the table URI, not on a single-row URI.
		if (URI_MATCHER.match(url) != MESSAGES) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}

		// Copies the values so the caller's object is not modified. A null argument becomes an
		// empty set, which then fails the required-column check.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		for (String colName : NotifyConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// DATE is passed as the null-column hack. SQLiteDatabase.insert returns -1 on failure,
		// which is turned into an SQLException.
		long rowId = db.insert(TABLE_NAME, NotifyConstants.DATE, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}

		// Builds the new row's URI and notifies observers of it. For example, row 12 gives
		// CONTENT_URI/12.
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new NotifyDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		int match = URI_MATCHER.match(url);

		switch (match) {
		case MESSAGES:
			qBuilder.setTables(TABLE_NAME);
			break;
		case MESSAGE_ID:
			qBuilder.setTables(TABLE_NAME);
			// For a single-row URI the id segment, at index 1 after "notifys", is appended as
			// _id=<id>. SQLiteQueryBuilder ANDs this with any caller selection.
			qBuilder.appendWhere(NotifyConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Get the database and run the query
		String orderBy;
		// With no sort order, rows come back in ascending _id order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = NotifyConstants._ID;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);
		if (ret != null)
			ret.setNotificationUri(getContext().getContentResolver(), url);
		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Log.e("sssss","1111111111111111111 ");
		switch (match) {
		case MESSAGES: {
			Log.e("sssss","2222222222222222222222 ");
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		}
		case MESSAGE_ID: {
			Log.e("sssss","333333333333333333333333 ");
			// The id is parsed from the path and used as the only condition. where and whereArgs
			// are ignored for single-row updates.
			String segment = url.getPathSegments().get(1);
			long rowId = Long.parseLong(segment);
			Log.e("sssss","4444444444444444 ");
			count = db.update(TABLE_NAME, values,
					BaseColumns._ID + "=" + rowId, null);
			Log.e("sssss","55555555555555555555 ");
			break;
		}
		default:
			throw new UnsupportedOperationException(
					"Cannot update URL: " + url);
		}

		// Observers of the given URI are notified even when no row was updated.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
