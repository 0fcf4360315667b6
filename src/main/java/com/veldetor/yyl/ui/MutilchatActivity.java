/*
 * Runs one group chat room screen. It reads the room from the launching Intent, binds the XMPP
 * client service, and shows four embedded activities as ViewPager pages through a
 * LocalActivityManager: discussion, mentions, notices and members. It also loads the room's stored
 * messages into a list on a background query. Several fields are static and exposed to other
 * screens, and room state is kept in XmppConstants. On destroy it leaves the room, unbinds the
 * service, clears that room state, and marks the room's records read after a delay.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MutilChatBottomAdapter;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.db.GroupChatProvider;
import com.veldetor.yyl.db.GroupChatRecordProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.ShowGroupMsgModel;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.provider.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class MutilchatActivity extends Activity implements
		ConnectionStatusCallback, View.OnTouchListener, View.OnClickListener,
		BelvebexBroadcastReceiver.EventHandler {

	
	/**
	 * Set in initData from the "chatroom" extra and forwarded unchanged to GroupDetailActivity.
	 */
	public static ChatRoom chatRoom;
	/**
	 * Points at the most recently created instance, assigned in onCreate.
	 */
	public static MutilchatActivity mutilchatActivity;

	private Context context;
	private MutilChatBottomAdapter adapter;

	private InputMethodManager inputMethodManager;

	private UserInfo userInfo;

	@ViewInject(R.id.mutilchat)
	TextView mutilchat;
	@ViewInject(R.id.callmechat)
	TextView callmechat;
	@ViewInject(R.id.notice)
	TextView notice;
	/**
	 * Static label whose text is rewritten with the member count in onResume and in handler case
	 * 99.
	 */
	@ViewInject(R.id.teammeber)
	public static TextView teammeber;
	@ViewInject(R.id.line_icon1)
	View line_icon1;
	@ViewInject(R.id.line_icon2)
	View line_icon2;
	@ViewInject(R.id.line_icon3)
	View line_icon3;
	@ViewInject(R.id.line_icon4)
	View line_icon4;
	@ViewInject(R.id.hostchatListView)
	ListView hostchatListView;
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	@ViewInject(R.id.centertitle)
	TextView centertitle;
	@ViewInject(R.id.leftpic)
	ImageView leftpic;
	/**
	 * Written by the worker thread in getBlur and read on the main thread in handler case 3, which
	 * only runs after that thread posts message 3.
	 */
	Bitmap blur_bitmap;
	private ShowGroupMsgModel sgModel;
	
	/**
	 * True only after a rejoin on reconnect succeeds; false after a failed rejoin or any non-zero
	 * connection state.
	 */
	public  static boolean isConnect = false;

	/**
	 * Hosts the four embedded page activities; this activity forwards its create, resume, pause
	 * and destroy calls to it so the pages follow the same lifecycle.
	 */
	LocalActivityManager manager = null;
	ViewPager pager = null;

	/**
	 * Lower-cased data string of the launching Intent, also used as the data URI of the service
	 * bind Intent.
	 */
	public static String mWithRoonJid = "";

	public static XmppClientService xmppClientService;
	public static boolean isVisitor = false;
	/**
	 * Columns read from GroupChatProvider and handed to the list adapter; their order fixes the
	 * cursor column indexes.
	 */
	public  static final String[] PROJECTION_FROM = new String[] {
		"_id", "date",
		"from_id", "room_jid",
		"room_id",
		"username", "message",
		"seq", "come",};

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; swallowing it lets
	 * onDestroy call this unconditionally.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
	 * mServiceConnection.onServiceConnected.
	 */
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XmppClientService.class);
		Uri chatURI = Uri.parse(mWithRoonJid);
		mServiceIntent.setData(chatURI);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutilchat_activity);
		ViewUtils.inject(this);
		context = this;
		mutilchatActivity = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bindXMPPService();

		sgModel = new ShowGroupMsgModel();

		manager = new LocalActivityManager(this, true);
		// dispatchCreate has to run before initPagerViewer starts the embedded activities through
		// this manager.
		manager.dispatchCreate(savedInstanceState);
		
		// Any touch on the message list hides the keyboard; returning false leaves scrolling and
		// clicks to the list itself.
		hostchatListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();

				return false;
			}
		});
		
		// Each tab passes its page index (0 to 3), matching the order in which initPagerViewer
		// adds the pages.
		mutilchat.setOnClickListener(new MyOnClickListener(0));// 讨论
		callmechat.setOnClickListener(new MyOnClickListener(1));
		notice.setOnClickListener(new MyOnClickListener(2));
		teammeber.setOnClickListener(new MyOnClickListener(3));
		
		// initData has to run first because setChatWindowAdapter reads chatRoom.getId().
		initData();
		initPagerViewer();
		setChatWindowAdapter();
	}

	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		ArrayList<View> list = new ArrayList<View>();

		// Each page is the decor view of an embedded activity started under ids "A" to "D"; the
		// add order sets page indexes 0 to 3.
		Intent intent = new Intent(context, MutilChatBottom.class);
		list.add(getView("A", intent));

		Intent intent2 = new Intent(context, MucCallMeActivity.class);
		list.add(getView("B", intent2));

		Intent intent3 = new Intent(context, NoticeActivity.class);
		list.add(getView("C", intent3));

		Intent intent4 = new Intent(context, MucMemberActivity.class);
		list.add(getView("D", intent4));

		pager.setAdapter(new MyPagerAdapter(list));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initData() {
		// Requires the launching Intent to carry a data string and a "chatroom" extra; without
		// either, getDataString or getExtras returns null and this throws.
		mWithRoonJid =  getIntent().getDataString().toLowerCase();
		LogUtils.e("mWithRoonJid="+mWithRoonJid);
		chatRoom = (ChatRoom) getIntent().getExtras().getSerializable(
				"chatroom");
		centertitle.setText(chatRoom.getTitle());
		righttitle.setVisibility(View.VISIBLE);
		righttitle.setBackgroundResource(R.drawable.grouchat_detail);

		getBlur(chatRoom.getIcon());
	}

	@SuppressLint("NewApi")
	private void getBlur(final String url) {

		// Loads the room icon off the main thread. Only a non-null bitmap sends message 3, so the
		// blur is applied on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				blur_bitmap = Utils.loadBitmapFromUrl(url);
				if (blur_bitmap != null) {
					handler.sendEmptyMessage(3);
				}
			}

		}).start();

	}

	private void setChatWindowAdapter() {

		// Selects this room's rows with srole 0, sorted by date ascending so the newest message is
		// the last row.
		String selection = "room_id=? and srole=?";
		String[] selectionArgs = new String[] { chatRoom.getId(), 0 + "" };

		// The query runs on a worker thread; onQueryComplete is delivered back on the thread that
		// created this handler, here the main thread.
		new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {

				adapter = new MutilChatBottomAdapter(
						MutilchatActivity.this, cursor, PROJECTION_FROM, false,
						hostchatListView);

				hostchatListView.setAdapter(adapter);
				hostchatListView.requestFocusFromTouch();

				// Jumps to the last row, which is the newest message because of the ascending date
				// order.
				hostchatListView.setSelection(adapter.getCount() - 1);

			}
		}.startQuery(0, null, GroupChatProvider.CONTENT_URI, PROJECTION_FROM,
				selection, selectionArgs, "date asc");
	}

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Switches the pager to a fixed page index when a tab label is clicked.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			LogUtils.e("" + index);
			pager.setCurrentItem(index);

		}
	}

	/**
	 * Restyles the tabs on each page change. The selected tab gets the user_conter_num colour and
	 * a visible underline; the rest turn black with a hidden underline. For example, page 2
	 * highlights notice and line_icon3.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			hideKeyboard();

			switch (arg0) {
			case 0:
				mutilchat.setTextColor(getResources()
						.getColor(R.color.user_conter_num));
				line_icon1.setVisibility(View.VISIBLE);
				callmechat
						.setTextColor(getResources().getColor(R.color.black));
				line_icon2.setVisibility(View.INVISIBLE);
				notice.setTextColor(getResources().getColor(R.color.black));
				line_icon3.setVisibility(View.INVISIBLE);
				teammeber.setTextColor(getResources().getColor(R.color.black));
				line_icon4.setVisibility(View.INVISIBLE);
				
				
			
				break;
			case 1:
				mutilchat.setTextColor(getResources().getColor(R.color.black));
				line_icon1.setVisibility(View.INVISIBLE);
				callmechat.setTextColor(getResources().getColor(
						R.color.user_conter_num));
				line_icon2.setVisibility(View.VISIBLE);
				notice.setTextColor(getResources().getColor(R.color.black));
				line_icon3.setVisibility(View.INVISIBLE);
				teammeber.setTextColor(getResources().getColor(R.color.black));
				line_icon4.setVisibility(View.INVISIBLE);
				
				
				break;
			case 2:
				mutilchat.setTextColor(getResources().getColor(R.color.black));
				line_icon1.setVisibility(View.INVISIBLE);
				callmechat
						.setTextColor(getResources().getColor(R.color.black));
				line_icon2.setVisibility(View.INVISIBLE);
				notice.setTextColor(getResources().getColor(
						R.color.user_conter_num));
				line_icon3.setVisibility(View.VISIBLE);
				teammeber.setTextColor(getResources().getColor(R.color.black));
				line_icon4.setVisibility(View.INVISIBLE);
				
				
			
				break;

			case 3:
				mutilchat.setTextColor(getResources().getColor(R.color.black));
				line_icon1.setVisibility(View.INVISIBLE);
				callmechat
						.setTextColor(getResources().getColor(R.color.black));
				line_icon2.setVisibility(View.INVISIBLE);
				notice.setTextColor(getResources().getColor(R.color.black));
				line_icon3.setVisibility(View.INVISIBLE);
				teammeber.setTextColor(getResources().getColor(
						R.color.user_conter_num));
				line_icon4.setVisibility(View.VISIBLE);
				
				
				break;
			}

		}
	}

	/**
	 * Serves a fixed list of page views. Each page object is the view itself: instantiateItem adds
	 * it, destroyItem removes it, and isViewFromObject compares by identity. saveState returns
	 * null, so no pager state is persisted.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			ViewPager pViewPager = ((ViewPager) arg0);
			pViewPager.addView(list.get(arg1));
			return list.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	@OnClick(R.id.lefttitle)
	public void back(View v) {
		finish();
	}

	/**
	 * Opens the detail screen with the same ChatRoom object under the "chatroom" key.
	 */
	@OnClick(R.id.detailone)
	public void GroupDetail(View v) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("chatroom", chatRoom);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or when no
	 * view has focus, because a focused view's window token is required.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}// 隐藏键盘

	}

	/**
	 * Dispatches by message code. 1 shows a tip and asks the member page to refresh with 99. 2
	 * scrolls to the newest message. 3 draws the blurred icon behind the list. 4 shows a tip,
	 * opens MainActivity and deletes this room's records. 99 refreshes the member count and the
	 * list.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, msg.getData().getString("tip"),
						Toast.LENGTH_SHORT).show();
				// Reaches the member page through its static instance field.
				if (MucMemberActivity.mucMemberActivity.handler != null) {
					MucMemberActivity.mucMemberActivity.handler
							.sendEmptyMessage(99);
				}
				break;

			case 2:
				hostchatListView.setSelection(adapter.getCount() - 1);
				break;

			case 3:
				Utils.blur(context, blur_bitmap, hostchatListView);
				break;

			case 4:
				Toast.makeText(context, msg.getData().getString("tip"),
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(MutilchatActivity.this,
						MainActivity.class));
				try {
					// Removes every GroupChatRecordProvider row whose jid equals the room id; a
					// failure is only logged.
					context.getContentResolver().delete(
							GroupChatRecordProvider.CONTENT_URI,
							"jid =?",
							new String[] { chatRoom.getId() });
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 99:
				// Label shows the size of XmppConstants.items; for example, 5 items gives "成员(5)".
				teammeber.setText("成员(" + XmppConstants.items.size() + ")");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onNetChange() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Order of teardown: destroy the embedded pages, leave the room (errors logged), unbind the
	 * service, reset the shared room state, and finally mark the room's records read 500 ms later.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());

		try {
			XmppConstants.multiUserChat.leave();
		} catch (Exception e) {
			e.printStackTrace();
		}

		unbindXMPPService();

		XmppConstants.roomJID = "";
		XmppConstants.multiUserChat = null;
		XmppConstants.items.clear();
		XmppConstants.managerItems.clear();
		XmppConstants.guestItems.clear();

		try {
			// A non-numeric room id makes parseInt throw; it is caught, so no read update is
			// scheduled.
			markAsReadDelayed(Integer.parseInt(chatRoom.getId()), 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the bound service in a static field and registers this activity for connection-status
	 * callbacks. If the service is not authenticated, it logs in with the credentials stored in
	 * XmppConstants. It then asks the notice page to fetch notices.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			xmppClientService = ((XmppClientService.XmppBinder) service)
					.getService();
			xmppClientService.registerConnectionStatusCallback(MutilchatActivity.this);
			if (!xmppClientService.isAuthenticated()) {
				String usr = XmppConstants.user_name;
				String password = XmppConstants.user_password;
				xmppClientService.Login(usr, password);
			}
			
			NoticeActivity.noticeActivity.getNotice();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Unregisters the callback before dropping the static reference.
			xmppClientService.unRegisterConnectionStatusCallback();
			xmppClientService = null;
		}

	};

	/**
	 * The Handler is created on the calling thread, the main thread in onDestroy, so the update
	 * runs on that thread after the delay even though this activity is already gone.
	 */
	private void markAsReadDelayed(final int id, int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	/**
	 * Sets read to 1 on every record row whose jid equals the given id written as a decimal
	 * string.
	 */
	private void markAsRead(int jid) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		context.getContentResolver().update(GroupChatRecordProvider.CONTENT_URI, values,
				"jid =?",
				new String[] { String.valueOf(jid) });
	}

	/**
	 * Reloads the current user, has the member page process its data, and updates the count label
	 * only when the item list is non-empty. The embedded pages are resumed after this activity's
	 * own onResume.
	 */
	@Override
	protected void onResume() {
		LogUtils.e("onResume-----------");
		
		try {
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		MucMemberActivity.mucMemberActivity.dealData();
		
		if (XmppConstants.items!=null&&XmppConstants.items.size() > 0) {
			teammeber.setText("成员(" + XmppConstants.items.size() + ")");
			
		}
		hideKeyboard();
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	/**
	 * State 0 rejoins the stored room when roomJID is non-empty, and a toast reports success or
	 * failure. Any other state drops the multi-user chat and clears isConnect.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
		switch (connectedState) {
		case 0:
			if (!XmppConstants.roomJID.isEmpty()) {
				// 重新加入群
				XmppConstants.multiUserChat = xmppClientService.joinMultiUserChat(XmppConstants.roomJID, XmppConstants.user_password, chatRoom.getId());
				if (XmppConstants.multiUserChat == null) {
					isConnect = false;
					Toast.makeText(MutilchatActivity.this, "再次加入房间失败", Toast.LENGTH_SHORT).show();
				} else {
					isConnect = true;
					Toast.makeText(MutilchatActivity.this, "再次加入房间成功", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;

		default:
			Log.e("sssss", "                服务器断开连接回调  通知ui");
			XmppConstants.multiUserChat =null;
			isConnect = false;
			break;

		}
	};
	
	/**
	 * Every activity result is handed to the discussion page through its static instance; a
	 * JSONException raised there is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e(requestCode+"||"+resultCode);
		
		try {
			MutilChatBottom.mutilChatBottom.handleActivityResult(requestCode, resultCode, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
}
