/*
 * Reads and writes app settings in one SharedPreferences file named by
 * MyApplication.SharedPreferenceMame. The static share handle is fetched on first use from
 * whichever context is passed, then reused by every method. The three mark flags send an
 * ACTION_NAME broadcast when set to true. The typed setParameter overloads and the matching
 * get*Data readers store any key with fixed defaults. getData copies a few stored values into
 * MyApplication fields.
 */
package com.veldetor.yyl.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.MyApplication;

/**
 * 存储用户个人信息
 */
public class SharedPreferencesUtil {

	/**
	 * Filled by each method's null check with mode 0, the private mode; once set it is never
	 * replaced.
	 */
	public static SharedPreferences share;
	// 用户信息存储文件的名称
	public static final String DATA_NAME = MyApplication.SharedPreferenceMame;

	// 消息标记广播
	public static final String ACTION_NAME = "mark_notice"; // @我的消息、点赞我的消息、评论我的消息
	 
	///////////////////////////////点赞消息
	public static void setMark_praise(Context mContext, Boolean isMark) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);

		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("mark_praise", isMark);
		editor.commit();

		// Only setting the flag broadcasts; clearing it writes false without a broadcast, so
		// receivers hear of new marks but not of clears. A null isMark throws NullPointerException
		// when it is unboxed.
		if (isMark) {
			LogUtils.v("有点赞我的消息");
			Intent mIntent = new Intent(ACTION_NAME);
			mIntent.putExtra("isMark", true);
			mContext.sendBroadcast(mIntent); // 发广播
		} else {
			LogUtils.v("清除点赞我的消息标记");
		}
	}

	public static boolean getMark_praise(Context mContext) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		// A flag that was never written reads as false.
		return share.getBoolean("mark_praise", false);
	}

	///////////////////////////////评论消息
	public static void setMark_comment(Context mContext, Boolean isMark) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);

		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("mark_comment", isMark);
		editor.commit();
		if (isMark) {
			LogUtils.v("有评论我的消息");
			Intent mIntent = new Intent(ACTION_NAME);
			mIntent.putExtra("isMark", true);
			mContext.sendBroadcast(mIntent); // 发广播
		} else {
			LogUtils.v("清除评论我的消息标记");
		}
	}

	public static boolean getMark_comment(Context mContext) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		return share.getBoolean("mark_comment", false);
	}

	///////////////////////////////@我的消息
	public static void setMark_aboutme(Context mContext, Boolean isMark) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);

		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("mark_aboutme", isMark);
		editor.commit();
		if (isMark) {
			LogUtils.v("有@我的消息");
			Intent mIntent = new Intent(ACTION_NAME);
			mIntent.putExtra("isMark", true);
			mContext.sendBroadcast(mIntent); // 发广播
		} else {
			LogUtils.v("清除@我的消息标记");
		}
	}

	public static boolean getMark_aboutme(Context mContext) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		return share.getBoolean("mark_aboutme", false);
	}

//    将设置的内容写入配置文件中
	public static void setParameter(Context mContext, String parameter,
			String msg) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putString(parameter, msg);
		// commit writes to disk synchronously before it returns, unlike apply.
		editor.commit();
	}

	public static void setParameter(Context mContext, String parameter,
			long msg) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}

		SharedPreferences.Editor editor = share.edit();
		editor.putLong(parameter, msg);
		editor.commit();
	}

	public static void setParameter(Context mContext, String parameter,
			Boolean msg) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		SharedPreferences.Editor editor = share.edit();
		// A null msg throws NullPointerException here when the Boolean is unboxed.
		editor.putBoolean(parameter, msg);
		editor.commit();

	}

	public static void setParameter(Context mContext, String parameter,
			int msg) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}

		SharedPreferences.Editor editor = share.edit();
		editor.putInt(parameter, msg);
		editor.commit();
	}

	// 取得配置文件中的数据
	public static long getLongData(Context mContext, String parameter) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		// A missing key gives 0. A key stored with another type makes SharedPreferences throw
		// ClassCastException, so read each key with the getter that matches its setParameter
		// overload.
		return share.getLong(parameter, 0);
	}

	// 取得配置文件中的数据
	public static String getStringData(Context mContext, String parameter) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		// A missing key gives an empty string rather than null.
		return share.getString(parameter, "");
	}

	// 取得配置文件中的数据
	public static int getIntData(Context mContext, String parameter) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		// A missing key gives 0, the same as a stored zero.
		return share.getInt(parameter, 0);
	}

	// 取得配置文件中的数据
	public static Boolean getBooleanData(Context mContext, String parameter) {
		if (share == null) {
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		}
		// Returns a boxed Boolean, false for a missing key.
		return share.getBoolean(parameter, false);
	}

	/**
	 * 获取指定的参数值，存入MyApplication
	 * 
	 * @param mContext
	 */
	public static void getData(Context mContext) {
		if (share == null)
			share = mContext.getSharedPreferences(DATA_NAME, 0);
		if (share != null) {
			// These keys read as 0 until saved; W, H and score must be stored with the int
			// overload and loading_updateTime with the long one.
			MyApplication.W = share.getInt("W", 0);
			MyApplication.H = share.getInt("H", 0);
			MyApplication.loading_updateTime = share.getLong("loading_updateTime", 0);
			MyApplication.score = share.getInt("score", 0);
		}
	}


	public static void saveMessage(Context mContext) {
	}


}
