/*
 * Checks NotifyProvider, which stores group notifications such as applications to join.
 * application() builds one complete row. The first test inserts it and reads it back through the
 * returned item URI. The second removes only the sender and expects the insert to be refused.
 */
package com.veldetor.yyl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import com.veldetor.yyl.db.NotifyProvider.NotifyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test builds its own complete set of values, so neither depends on rows the other inserted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyProviderTest {

	/**
	 * Fills every column a notification is given, so a test can drop exactly one of them to see
	 * what becomes required.
	 */
	private ContentValues application() {
		ContentValues values = new ContentValues();
		values.put(NotifyConstants.DIRECTION, 0);
		values.put(NotifyConstants.SEND_JID, "1002");
		values.put(NotifyConstants.JID, "15");
		values.put(NotifyConstants.NAME, "fan");
		values.put(NotifyConstants.MESSAGE, "let me in");
		// Marked with the provider's own new-delivery constant, not a literal.
		values.put(NotifyConstants.DELIVERY_STATUS, NotifyConstants.DS_NEW);
		values.put(NotifyConstants.DATE, 1700000000000L);
		values.put(NotifyConstants.ROLE, "member");
		values.put(NotifyConstants.ROOM_NAME, "room");
		return values;
	}

	@Test
	public void storesAGroupApplicationAndReturnsItByItsUri() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// insert returns an item URI; querying that URI yields just this row, which is why exactly
		// one row is expected.
		Uri row = resolver.insert(NotifyProvider.CONTENT_URI, application());

		Cursor c = resolver.query(row, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("1002", c.getString(c.getColumnIndex(NotifyConstants.SEND_JID)));
		assertEquals("let me in", c.getString(c.getColumnIndex(NotifyConstants.MESSAGE)));
		assertEquals("member", c.getString(c.getColumnIndex(NotifyConstants.ROLE)));
		assertEquals(1, c.getCount());
		c.close();
	}

	/**
	 * IllegalArgumentException is expected from the insert itself, so a missing sender is refused,
	 * not stored.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void refusesANotificationWithoutItsSender() {
		ContentValues values = application();
		// Everything else stays valid, so the refusal can only come from the missing sender.
		values.remove(NotifyConstants.SEND_JID);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(NotifyProvider.CONTENT_URI, values);
	}
}
