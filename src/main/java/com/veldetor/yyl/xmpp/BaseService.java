/*
 * Android service base that holds a partial wake lock and the notification manager, and turns an
 * incoming chat message into a status-bar notification that opens ChatActivity. onCreate must run
 * before notifyClient, because it fetches the vibrator, creates the wake lock and looks up the
 * notification manager. notifyClient always posts under one fixed id and records that id against
 * the sender's uid, so clearNotification can cancel it only for the most recent sender.
 * onStartCommand returns START_STICKY, so the system restarts the service after killing it.
 */
package com.veldetor.yyl.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.ChatActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
	
	/** 通知的id*/
	protected static int SERVICE_NOTIFICATION = 1;
	
	private static final String TAG = "BaseService";

	private static final String APP_NAME = "xx";
	
	/** ticker text的最大显示限制*/
	private static final int MAX_TICKER_MSG_LEN = 50;

	/** 显示新消息个数的map，initial capacity大小设为2*/
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	
	/**
	 * Maps a uid to the notification id posted for it; notifyClient clears the map first, so it
	 * holds at most one entry.
	 */
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
	
	/** 上次通知的id*/
	private int mLastNotificationId = 2;
	
	/** 电源分配服务。WakeLock该对象可以实现对设备电源状态的控制，比如说让屏幕直接亮起来*/
	protected PowerManager.WakeLock mWakeLock;
	
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/** 震动服务*/
	private Vibrator mVibrator;
	/** 通知服务，点击通知时发生*/
	private Intent mNotificationIntent;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private void addNotificationMGR() {
		mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	protected void notifyClient(String uid , String name, String head)
	{
		// The wake lock is held only while the notification is built and posted, and is released
		// at the end of this method.
		mWakeLock.acquire();
		mNotification = new Notification();
		mNotification.icon = R.drawable.jszy_logo;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		 
		Intent mNotificationIntent = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		// Only the part before '@' is passed on, so "123@mychat" becomes "123"; a uid without '@'
		// is passed whole.
		bundle.putString("uid", uid.split("@")[0]);
		bundle.putString("name", name);
		bundle.putString("head", head);
		bundle.putBoolean("isNotificationCome", true);
		
		mNotificationIntent.putExtras(bundle);
		// FLAG_CANCEL_CURRENT with the fixed request code 99 replaces any earlier pending intent,
		// so tapping opens the chat with the latest sender's extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, 99, mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(this, "疯评", "您有来自" + name + "的聊天消息", pIntent);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// A fixed id makes each new notification replace the previous one instead of stacking.
		final int NOTIFY_ID = 100;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
		mNotificationId.clear();
		// Keyed by the full uid, not the split one, so clearNotification must be given the same
		// string that was passed here.
		mNotificationId.put(uid, NOTIFY_ID);
		mWakeLock.release();
	}
	
	private void setLEDNotification()
	{
		boolean isLEDNotify= true;
		//如果用led提示灯，则设置闪光
		if (isLEDNotify) {
			mNotification.ledARGB = Color.MAGENTA;
			mNotification.ledOnMS = 300;// 闪光时间，毫秒
			mNotification.ledOffMS = 1000;// 间隔时间
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}
	
	public void resetNotificationCounter(String userJid) {
		mNotificationCount.remove(userJid);
	}
	
	public void clearNotification(String Jid) {
		
	// Does nothing when no notification was recorded for this jid.
	if (mNotificationId.containsKey(Jid)) {
			int notifyId = mNotificationId.get(Jid);
			mNotificationManager.cancel(notifyId);
		}
	}
}
