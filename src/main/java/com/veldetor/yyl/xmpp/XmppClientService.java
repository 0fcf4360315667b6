/*
 * Background service that owns the XMPP session: it logs in on a worker thread through SmackImpl,
 * reports state changes on the main thread to one registered ConnectionStatusCallback, and
 * forwards chat and group-chat requests to the session. Clients reach it through XmppBinder after
 * binding, and the bind intent's action decides whether a failed login stops automatic retries.
 * When a connection fails for any reason other than a logout or a conflict, it schedules a
 * reconnect broadcast through AlarmManager, with a delay that doubles from 5 seconds up to 10
 * minutes. ReconnectAlarmReceiver and network-change callbacks then call Login again with the
 * credentials stored in XmppConstants. Most request methods return false or null while no session
 * object exists.
 */
package com.veldetor.yyl.xmpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.R;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.model.UpdateMutHistoryModel;
import com.veldetor.yyl.ui.Login;
import com.veldetor.yyl.ui.MutilchatActivity;
import com.veldetor.yyl.util.NetUtil;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.xmpp.smack.SmackImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class XmppClientService extends BaseService implements BelvebexBroadcastReceiver.EventHandler {
	public static final int CONNECTED = 0; // 连接成功

	public static final int CONNECTING = 1;// 连接中

	public static final int DISCONNECTED = -1;// 断开连接

	public static final String LOGOUT="logout";//退出登录
	public static final String LOGIN_FAILED = "login failed";// 登录失败

	public static final String NETWORK_ERROR = "network error";// 网络异常

	public static final String PONG_TIMEOUT = "pong timeout";// pong超时

	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";// 无提示的断开

	/**
	 * Static copy of the last room returned by joinMultiUserChat, readable without a service
	 * reference; null until a join is made.
	 */
	public static MultiUserChat multiUserChat = null;
    /**
     * xmpp binder
     */
	private IBinder mBinder = new XmppBinder();

	private Handler mMainHandler = new Handler();

	/**
	 * Set by connecting, connectionScuessed and connectionFailed; ReconnectAlarmReceiver logs in
	 * again only while this is DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;

	/**
	 * Non-null while a login attempt runs; Login and Logout return early in that case, so two
	 * attempts never run at once.
	 */
	private Thread mConnectingThread;

    /**
     * SmackImpl
     */
	private SmackImpl mSmackable;

	private ActivityManager mActivityManager;
	private String mPackageName;
	/**
	 * True when the latest bind or rebind used the LOGIN action; connectionFailed then stops after
	 * notifying the callback and does not schedule a reconnect.
	 */
	private boolean mIsFirstLoginAction;

	/** 下一次重连的延迟时间，秒*/
	private int mReconnectTimeout = RECONNECT_AFTER;
	/** 首次重连延迟5秒，重连最大的延迟时间是10分钟*/
	private static final int RECONNECT_AFTER = 5;
	private static final int RECONNECT_MAXIMUM = 10 * 60;

	private static final String RECONNECT_ALARM = "com.belvebex.main.xmpp.RECONNECT_ALARM";
	/**
	 * The same PendingIntent is both set and cancelled, so at most one reconnect alarm is pending.
	 */
	private PendingIntent mPAlarmIntent;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();

	/** 连接状态的回调*/
	private ConnectionStatusCallback mConnectionStatusCallback;

	/** 注册连接状态的回调*/
	public void registerConnectionStatusCallback(ConnectionStatusCallback cb) {
		// Only one callback is kept; registering another replaces it.
		mConnectionStatusCallback = cb;
	}

	/** 撤销连接状态的回调*/
	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;

	}

	/**
	 * 已绑定的聊天对象
	 */
	private HashSet<String> mIsBoundTo = new HashSet<String>();
	@Override
	public IBinder onBind(Intent intent) {
		// The data string names a chat partner and is recorded in mIsBoundTo.
		String chatPartner = intent.getDataString();
		 
		if (chatPartner != null) {
			mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		// Any other action, including none, clears the flag, so the latest binding decides the
		// retry behaviour.
		if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.belvebex.action.LOGIN")) {
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mPackageName = getPackageName();

		/** 设置alarmManager用于重连*/
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);// 获取一个用于启动一个广播的PendingIntent对象
		// Registered for the service's lifetime and unregistered in onDestroy.
		registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));

		// Adds this service to the receiver's static listener list so onNetChange is called;
		// onDestroy removes it again.
		BelvebexBroadcastReceiver.mListeners.add(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 此时mSmack状态为空，如果有网络，就进行登录操作，如果没有网络就需要等到网络改变操作
		if (intent != null && intent.getAction() != null) {
			// A boot action logs in only when credentials are already held in XmppConstants; other
			// start intents only re-run the foreground check below.
			if (TextUtils.equals(intent.getAction(), "com.way.action.BOOT_COMPLETED")) {
				// 重写登录（开机启动）
				if (!TextUtils.isEmpty(XmppConstants.user_name)
						&& !TextUtils.isEmpty(XmppConstants.user_password)) {
					Login(XmppConstants.user_name, XmppConstants.user_password);
				}
			}
		}
		// Removing the runnable first keeps at most one check pending, however often the service
		// is started.
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
		return START_STICKY;
	}

	Runnable monitorStatus = new Runnable() {

		@Override
		public void run() {

			try {
				mMainHandler.removeCallbacks(monitorStatus);
				// stopForeground(true) also removes the foreground notification, and it is called
				// only while this app's task is on top.
				if (isAppOnForeground()) {
					stopForeground(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.belvebex.action.LOGIN")) {
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}
	}

	/**
	 * 登陆失败
	 * 
	 * @param reason
	 */
	public void postConnectionFailed(final String reason) {
		// Posts to the main thread because the login worker thread calls this, and
		// connectionFailed shows toasts, starts activities and invokes the callback.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("postConnectionFailed------------" + reason);
				connectionFailed(reason);
			}
		});
	}

	public void rosterChanged() {

	}

	/**
	 * 接收新消息
	 */
	public void newMessage(final String uid, final String name, final String head) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
					// The sound plays for every new message, whether or not the app is in front;
					// the player releases itself when playback completes.
					MediaPlayer player = MediaPlayer.create(XmppClientService.this, R.raw.office);
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start();
				// A notification is posted only when another app's task is on top.
				if (!isAppOnForeground()) {
					LogUtils.e("收到新的消息--不在程序内------发送通知");
						notifyClient(uid ,name, head);
				} else {
					LogUtils.e("收到新的消息--在程序内-------不发生通知");
				}
			}
		});
	}

	/**
	 * 得到所有会议室
	 * 
	 * @throws XMPPException
	 */
	public void getConferenceRoom() throws XMPPException {
		if (mSmackable != null) {
			mSmackable.getConferenceRoom();
		}
	}

	public void getUnreadMessages() {
		if (mSmackable != null) {
			mSmackable.getUnreadMessages();
		}
	}

	/**
	 * 传一个房间Jid拿到一个房间Id
	 * 
	 * @param jid
	 * @return
	 */
	public String getRoomIdFromJid(String jid) {
		// For example "room1@host" gives "room1"; a jid without '@' comes back whole.
		String[] strings = jid.split("\\@");
		LogUtils.e(strings[0]);
		return strings[0];
	}

	/**
	 * Returns null without a session and an empty string otherwise; the members are only requested
	 * from the session here, not returned.
	 */
	public String getMucMeber() {
		if (mSmackable == null) {
			return null;
		}
		mSmackable.getMucMeber();
		return "";
	}
	public String getMucMeber_new(String roomjid, String json) {
		if (mSmackable == null) {
			return null;
		}
		mSmackable.getMucMeber_new(roomjid,json);
		return "";
	}
	public boolean updateHistory(ArrayList<UpdateMutHistoryModel> uModelList){
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.updateMutHistory(uModelList);
	}
	
	/**
	 * 获取社区聊天室解禁取消未读消息未读申请消息
	 * 
	 * @return the outChatRoom
	 */
	public boolean getOutChatRoom() {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.getOutChatRoom();
	}
	
	/**
	 * 获取更多历史消息
	 * 
	 * @return the mucHistory
	 */
	public boolean getMucHistory(String roomId, String seq, String size) {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.getMucHistory(roomId, seq, size);
	}
	/**
	 * 主持群人用户授权
	 * 
	 * @param roomJID
	 * @param userJID
	 * @return the UserToManager
	 */
	public boolean changeUserToManager(String roomJID, String userJID,
			String role) {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.changeUserToManager(roomJID, userJID, role);
	}
	
	/**
	 * 邀请别人加入群聊天室
	 * 
	 * @param roomJID
	 * @param name
	 * @param uid
	 * @return
	 */
	public boolean invitation(String roomJID, String name, String uid) {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.invitation(roomJID, name, uid);
	}
	
	/**
	 * 同意或拒绝聊天室加群申请
	 * 
	 * @param roomID
	 * @param uid
	 * @param isAgree
	 * @param applyId
	 * @return
	 */
	public boolean managerAgree(String roomID, String uid, String isAgree,
			String applyId) {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.managerSubmitForm(roomID, uid, isAgree, applyId);
	}
	
	/**
	 * 回复同意或拒绝聊天室邀请消息
	 * 
	 * @param roomID
	 * @param uid
	 * @param isAgree
	 * @param applyId
	 * @param name
	 * @return
	 */
	public boolean managerInvitationAgree(String roomID,
			String uid, String isAgree,
			String applyId, String name) {
		if (mSmackable == null) {
			return false;
		}
		return mSmackable.managerInvitationSubmitForm(roomID,
				uid, isAgree,
				applyId, name);
	}
	
	/**
	 * 申请加入群
	 * 
	 * @param roomJID
	 * @param sendJID
	 * @param applyReason
	 * @param userName
	 * @param role
	 */
	public void applyJoinSubmitForm(String roomJID, String sendJID,
			String applyReason, String userName, String role) {

		if (mSmackable != null) {
			mSmackable.applyJoinSubmitForm(roomJID, sendJID, applyReason,
					userName, role);

		}

	}
	
/**	 * 加入一个聊天室	 * 	 * @param user 用户名	 * @param password 密码	 * @param roomsName 房间名	 * @return	 */
	public MultiUserChat joinMultiUserChat(String user, String password,
			String roomsName) {

		if (mSmackable == null) {
			LogUtils.e("加入聊天室--------mSmackable  =  null");
			return null;

		} else {
			// Also stored in the static multiUserChat field, replacing the previous room even when
			// the session returns null.
			multiUserChat = mSmackable
					.joinMultiUserChat(user, password, roomsName);
			return multiUserChat;
		}

	}

	/**
	 * Retries only while DISCONNECTED, so an alarm that fires after a successful reconnect does
	 * nothing.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			LogUtils.e("            重连广播");
			if (mConnectedState == DISCONNECTED) {

				String account = XmppConstants.user_name;
				String password = XmppConstants.user_password;
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					Login(account, password);
				}
			}
		}
	}

	public boolean isAppOnForeground() {
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		// True only when a task exists and its top activity belongs to this package.
		if (taskInfos.size() > 0
				&& TextUtils.equals(getPackageName(),
						        taskInfos.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * 登陆
	 */
	public void Login(final String account, final String password) {
		// Empty credentials end here with no state change and no callback.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
			LogUtils.d("帐号密码有空------------不登录xmpp");
			return;
		}
		// A second connection of the signed-in account would end this one with a conflict.
		if (isAuthenticated()) {
			return;
		}
		// While offline, NETWORK_ERROR goes to connectionFailed, which cancels any pending
		// reconnect alarm.
		if (NetUtil.getNetworkState(this) == 0) {
			// 断网
			LogUtils.d("断网了------------");
			connectionFailed(NETWORK_ERROR);
		} else {
			if (mConnectingThread != null) {
				LogUtils.d("连接线程为空------------不去连接");
				return;
			}
			// 防止重复连接
			mConnectingThread = new Thread() {
				@Override
				public void run() {

					try {
						postConnecting();
						// Each attempt replaces the previous session with a new SmackImpl;
						// postConnecting runs first, so listeners see CONNECTING before the
						// network work starts.
						mSmackable = new SmackImpl(XmppClientService.this);
						LogUtils.d("account  =" + account);
						if (mSmackable.login(account, password)) {
							// 登陆成功
							postConnectionScuessed();
						} else {
							// 登陆失败
							postConnectionFailed(LOGIN_FAILED);
						}
					} catch (XmppException e) {
						// When there is a cause, its message is appended on a new line, giving
						// "message\ncause message".
						String message = e.getLocalizedMessage();
						// 有原因时，附加原因信息
						if (e.getCause() != null) {
							message += "\n"
									+ e.getCause().getLocalizedMessage();
						}
						postConnectionFailed(message);
						e.printStackTrace();
					} finally {
						// Clearing the field in finally lets the next Login start a new thread
						// whether this attempt succeeded, failed or threw.
						if (mConnectingThread != null) {
							synchronized (mConnectingThread) {
								// 线程销毁，防止重复连接
								mConnectingThread = null;
							}
						}
					}
				}
			};
			mConnectingThread.start();
		}
	}

	public void Logout() {
		// While offline no logout is sent; connectionFailed receives NETWORK_ERROR instead of
		// LOGOUT.
		if (NetUtil.getNetworkState(this) == 0) {
			// 断网
			LogUtils.d("断网了------------");
			connectionFailed(NETWORK_ERROR);
			

		} else {
			// Skipped while a login attempt is still running.
			if (mConnectingThread != null) {
				return;
			}
			if (mSmackable != null) {

				// 注销
				mSmackable.logout();
			}
		}
	}
	/**	 * 正在登陆	 */
	private void postConnecting() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connecting();
			}
		});
	}
	private void connecting() {
		// Runs on the main thread through postConnecting, so the callback is invoked there.
		mConnectedState = CONNECTING;
		if (mConnectionStatusCallback != null) {// 回调
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					"");
		}
	}
	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {

				connectionScuessed();
			}
		});
	}

	/**	 * 发送一对一消息	 * @param user  	用户jid	 * @param message 	消息内容	 */
	public void sendMessage(String user, String message) {
		// Without a session the message goes to SmackImpl.sendOfflineMessage through the content
		// resolver.
		if (mSmackable != null) {
			mSmackable.sendMessage(user, message);
		} else {
			SmackImpl.sendOfflineMessage(getContentResolver(), user, message);
		}
	}
	/**
	 * 发送群体消息
	 * 
	 * @param roomJID
	 * @param myJID
	 * @param atJID
	 * @param content
	 * @param isAt
	 */
	public boolean sendGroupMessage(String roomJID, String myJID, String atJID,
			String content, boolean isAt) {
		// A muted user gets a toast, and the method reports true without sending anything.
		if (MutilchatActivity.isVisitor) {
			Toast.makeText(this, "您当前处于被禁言状态", Toast.LENGTH_SHORT).show();
			return true;
		} else if (mSmackable != null) {
			return mSmackable.sendGroupMessage(roomJID, myJID, atJID, content,
					isAt);
		}
		return false;
	}
	/**
	 * 发布公告
	 * 
	 * @return the NoticeMessage
	 */
	public boolean sendNoticeMessage(String roomjid, String data) {
		if (mSmackable != null) {
			return mSmackable.sendNoticeMessage(roomjid, data);
		} else {
			return false;
		}
	}
	/**
	 * 获取公告
	 * 
	 * @return the NoticeMessage
	 */
	public boolean getNoticeMessage(String roomjid) {
		if (mSmackable != null) {
			return mSmackable.getNoticeMessage(roomjid);
		} else {
			return false;
		}
	}
	/**
	 * 新建房间
	 * 
	 * @param roomName
	 * @param userName
	 * @param password
	 */
	public boolean createMutRoom(String roomName, String userName, String password) {
		MultiUserChat multiUserChat;
		if (mSmackable != null) {
			multiUserChat = mSmackable.createRoom(roomName, "10", "我的房间");
			// Success means only that the session returned a room object.
			if (multiUserChat != null) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	/**
	 * 是否鉴权
	 * 
	 * @return
	 */
	public boolean isAuthenticated() {
		if (mSmackable != null) {
			return mSmackable.isAuthenticated();
		} else {
			return false;
		}

	}
	/**
	 * 连接成功
	 */
	private void connectionScuessed() {
		LogUtils.d("连接成功");
		mConnectedState = CONNECTED;
		// Resetting the delay makes the next outage start retrying after 5 seconds again.
		mReconnectTimeout = RECONNECT_AFTER;
		if (mConnectionStatusCallback != null) {
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState,
					"");
		}
		// Unread messages are fetched right after each successful login.
		getUnreadMessages();
	}
	private void connectionFailed(String reason) {
		LogUtils.e("service   连接失败                         " + reason);
		mConnectedState = DISCONNECTED;

		// A logout cancels any pending reconnect and returns before the callback, so listeners are
		// not told.
		if (TextUtils.equals(reason, LOGOUT)) {
			AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mAm.cancel(mPAlarmIntent);
			return;
		} else if (!StringUtils.isEmpty(reason)
				&& reason.equals("stream:error (conflict)")) {
			// 如果是账号在别处登录，跳转到登录页面，并有提示
			AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// A conflict stops retries too, then opens Login in a new task and shows a toast; the
			// callback is not invoked.
			mAm.cancel(mPAlarmIntent);

			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			Toast.makeText(this, "您的帐号已在其他地方登录", Toast.LENGTH_LONG).show();
			return;
		}else{

			if (mConnectionStatusCallback != null) {
				// 回调
				mConnectionStatusCallback.connectionStatusChanged(
						mConnectedState, reason);
				LogUtils.e("service   连接失败                         1111           mIsFirstLoginAction="
						+ mIsFirstLoginAction);
				// With a callback registered and the flag set, no reconnect is scheduled; without
				// a callback, the retry logic below always runs.
				if (mIsFirstLoginAction) {
					return;
				}
			}
		}

		LogUtils.e("service   连接失败                         2222");
		// While offline the alarm is cancelled; onNetChange starts a new login once the network
		// returns.
		if (NetUtil.getNetworkState(this) == 0) {
			// 无网络连接,取消alarmManager的定时
			AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mAm.cancel(mPAlarmIntent);

		} else {
			String account = XmppConstants.user_name;
			String password = XmppConstants.user_password;
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				return;
			}
			// 延迟mReconnectTimeout秒后重连
			AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires even while the device sleeps. Delays run 5, 10, 20, 40, 80, 160 and
			// 320 seconds, then 640 is capped at 600 and stays there.
			mAm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ mReconnectTimeout * 1000, mPAlarmIntent);
			mReconnectTimeout = mReconnectTimeout * 2;
			// 延迟时间最大不能超过十分钟
			if (mReconnectTimeout > RECONNECT_MAXIMUM) {
				mReconnectTimeout = RECONNECT_MAXIMUM;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("         XmppClientService is ondestroyed   ");
		BelvebexBroadcastReceiver.mListeners.remove(this);
		// Kept in a try block, so a failure here, such as unregistering a receiver that is not
		// registered, does not escape onDestroy.
		try {
			AlarmManager mAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mAm.cancel(mPAlarmIntent);
			unregisterReceiver(mAlarmReceiver);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Returned by onBind; callers get the service instance itself and call its methods directly.
	 */
	public class XmppBinder extends Binder {
		public XmppClientService getService() {
			return XmppClientService.this;
		}
	}

	@Override
	public void onNetChange() {
		LogUtils.e("     后台服务监听网络改变回调");
		// Offline goes through connectionFailed; online logs in again only when no session is
		// authenticated and credentials are stored.
		if (NetUtil.getNetworkState(this) == 0) {
			// 断网
			LogUtils.d("断网了------------");
			connectionFailed(NETWORK_ERROR);
		} else if (!isAuthenticated()) {
			// 连网，并且jabberId没有鉴权登录，再次登录一次
			String account = XmppConstants.user_name;
			String password = XmppConstants.user_password;
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				return;
			}
			Login(account, password);
		}
	}
}
