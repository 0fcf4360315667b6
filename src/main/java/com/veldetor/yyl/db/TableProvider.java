/*
 * Implements a ContentProvider over a single SQLite table for subclasses that supply only an
 * authority, a table name and an open helper. The constructor registers the two URI shapes with a
 * UriMatcher, and every operation first matches the URI. For a row URI, whereFor and argsFor add
 * an _id=? clause and put the id first among the arguments, so the placeholders line up.
 * createHelper must have returned the helper before any call, which holds because onCreate runs it
 * first; the database itself only opens on the first read or write.
 */
package com.veldetor.yyl.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * What the chat providers share: one SQLite table behind content://AUTHORITY/TABLE (all rows) and
 * content://AUTHORITY/TABLE/# (one row by _id, combined with any selection). Query cursors
 * follow the URI they were asked for; insert, update and delete notify it. The projection goes to
 * SQLite as given, so expressions such as "max(seq) as maxseq" work.
 */
abstract class TableProvider extends ContentProvider {

	private static final int ROWS = 1;
	private static final int ROW_ID = 2;

	private final String mTable;
	private final Uri mContentUri;
	private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mHelper;

	/**
	 * The # wildcard matches digits only, so a path such as T/abc matches nothing and every
	 * operation rejects it with IllegalArgumentException.
	 */
	TableProvider(String authority, String table) {
		mTable = table;
		mContentUri = Uri.parse("content://" + authority + "/" + table);
		mUriMatcher.addURI(authority, table, ROWS);
		mUriMatcher.addURI(authority, table + "/#", ROW_ID);
	}

	/** Opens this provider's database (once, from onCreate). */
	protected abstract SQLiteOpenHelper createHelper();

	@Override
	public boolean onCreate() {
		mHelper = createHelper();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case ROWS:
			return "vnd.android.cursor.dir/vnd.yyl." + mTable;
		case ROW_ID:
			return "vnd.android.cursor.item/vnd.yyl." + mTable;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/** The selection for uri: for a row URI, its _id and the given selection. */
	private String whereFor(Uri uri, String selection) {
		switch (mUriMatcher.match(uri)) {
		case ROWS:
			return selection;
		case ROW_ID:
			// concatenateWhere wraps both parts in parentheses and joins them with AND, giving
			// e.g. "(_id=?) AND (jid=?)"; when selection is empty it keeps only the _id clause.
			return DatabaseUtils.concatenateWhere(BaseColumns._ID + "=?", selection);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private String[] argsFor(Uri uri, String[] selectionArgs) {
		if (mUriMatcher.match(uri) == ROW_ID) {
			// Segment 0 is the table and segment 1 the id. The id goes first to match the _id=?
			// placeholder, e.g. .../roster/5 with args ["x"] gives ["5", "x"].
			String[] idArg = new String[] { uri.getPathSegments().get(1) };
			return selectionArgs == null ? idArg
					: DatabaseUtils.appendSelectionArgs(idArg, selectionArgs);
		}
		return selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String where = whereFor(uri, selection);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(mTable);
		// Without a sort order, rows come back by ascending _id.
		String orderBy = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID : sortOrder;
		Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection, where,
				argsFor(uri, selectionArgs), null, null, orderBy);
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Row URIs are refused, so a new row always gets its id from SQLite.
		if (mUriMatcher.match(uri) != ROWS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = mHelper.getWritableDatabase().insert(mTable, null,
				values != null ? values : new ContentValues());
		// SQLiteDatabase.insert reports failure as -1 instead of throwing, so that is turned into
		// an exception here.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri rowUri = ContentUris.withAppendedId(mContentUri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(mTable, values,
				whereFor(uri, selection), argsFor(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(mTable, whereFor(uri, selection),
				argsFor(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
