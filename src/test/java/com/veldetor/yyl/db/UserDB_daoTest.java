/*
 * Checks the stored login: adding the same mobile number twice leaves one row, whose values are
 * the newer ones, and getUsedUser returns it. Clearing the used flag by mobile number makes
 * getUsedUser return null again.
 */
package com.veldetor.yyl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.dbhelp.UserDBHelp;
import com.veldetor.yyl.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored login that every screen reads through getUsedUser. */
@RunWith(RobolectricTestRunner.class)
public class UserDB_daoTest {

	/**
	 * The uid and mobile are the same on every call and only the token varies, so the token shows
	 * which add won.
	 */
	private UserInfo login(String token) {
		UserInfo info = new UserInfo();
		info.setUid("1002");
		info.setMobile("13800000001");
		info.setUserName("fan");
		info.setToken(token);
		info.setIsUsed(1);
		return info;
	}

	@Test
	public void loggingInTwiceKeepsOneRowForTheMobileAndItIsTheUsedUser() throws Exception {
		DbUtils db = UserDBHelp.getInstance(RuntimeEnvironment.getApplication(), User.class, null, true, false);
		// Before anything is stored, getUsedUser returns null, not an empty user.
		assertNull(UserDB_dao.getUsedUser(User.class, db));

		UserDB_dao.addUserInfo(login("first"), User.class, db);
		UserDB_dao.addUserInfo(login("second"), User.class, db);

		// Exactly one row after two adds: the second add replaced the first row for the same
		// mobile instead of adding a new one.
		assertEquals(1, db.findAll(Selector.from(User.class)).size());
		UserInfo used = UserDB_dao.getUsedUser(User.class, db);
		// The token "second" shows the later add's values are the ones kept.
		assertEquals("second", used.getToken());
		assertEquals("1002", used.getUid());

		// Setting the used flag to 0 by mobile leaves no used user, even though the row itself is
		// still stored.
		UserDB_dao.updateIsUsed("13800000001", 0, User.class, db);
		assertNull(UserDB_dao.getUsedUser(User.class, db));
	}
}
