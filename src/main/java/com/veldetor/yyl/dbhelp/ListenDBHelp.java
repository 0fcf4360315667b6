/*
 * Keeps one process-wide xUtils DbUtils handle for "listen.db", built on the first getInstance
 * call and reused afterwards. The private constructor does the setup by assigning the static
 * field. It creates DbUtils from the given config or a default one, applies the transaction and
 * debug flags, then creates the table for the given class, or for Listen when that is null. Later
 * calls return the stored handle and ignore all their arguments, and synchronized stops two
 * threads from both building it.
 */
package com.veldetor.yyl.dbhelp;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.dbentity.Listen;

public class ListenDBHelp {
	private static DbUtils mInstance = null;

	public static final String DATABASE_NAME = "listen.db";
	final public static int DATABASE_VERSION = 1;

	private <T> ListenDBHelp(Context context, Class<T> clazz,
			DbUtils.DaoConfig configDB, boolean configAllowTransaction,
			boolean configDebug) throws DbException {
		mInstance = DbUtils
				.create(configDB != null ? configDB : DefaultDaoConfig(context));
		mInstance.configAllowTransaction(configAllowTransaction);
		mInstance.configDebug(configDebug);
		mInstance.createTableIfNotExist(clazz != null ? clazz : Listen.class);
	}

	/**
	 * 
	 * @param <T>
	 * @param context
	 *            应用整体的上下文
	 * @param clazz
	 *            数据库表对应的类，注意必须是应用内的
	 * @param configDB
	 *            数据库的配置，可以为null
	 * @param configAllowTransaction
	 *            设置事务是否可用
	 * @param configDebug
	 *            设置是否为调试模式
	 * @return
	 * @throws DbException
	 */
	public static synchronized <T> DbUtils getInstance(Context context,
			Class<T> clazz, DbUtils.DaoConfig configDB,
			boolean configAllowTransaction, boolean configDebug)
			throws DbException {
		if (mInstance == null) {
			new ListenDBHelp(context, clazz, configDB, configAllowTransaction,
					configDebug);
		}
		return mInstance;
	}

	private static DbUtils.DaoConfig DefaultDaoConfig(Context context) {
		DbUtils.DaoConfig configDB = new DbUtils.DaoConfig(context);
		configDB.setDbName(DATABASE_NAME);
		configDB.setDbVersion(DATABASE_VERSION);
		configDB.setDbDir(null);
		return configDB;
	}
}
