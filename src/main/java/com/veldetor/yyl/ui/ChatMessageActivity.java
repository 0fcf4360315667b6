/*
 * Hosts two chat pages, a private-chat list and a fan-team page, as embedded activities inside a
 * ViewPager. Two tab labels switch pages and are recoloured when a page is selected. onCreate sets
 * up the LocalActivityManager, starts both pages through it, then binds XmppClientService. Once
 * bound, the activity registers itself for connection status and logs in with the XmppConstants
 * credentials if the service is not yet authenticated. onDestroy releases the binding, and a
 * static field exposes the latest instance to other classes.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.ShowGroupMsgModel;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 聊天界面（私聊列表与粉丝团两个页面）
 */
public class ChatMessageActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		ConnectionStatusCallback {
	private Context context;
	@ViewInject(R.id.line_icon1)
	View line_icon1;
	@ViewInject(R.id.line_icon2)
	View line_icon2;
	@ViewInject(R.id.mutilchat)
	TextView mutilchat;
	@ViewInject(R.id.callmechat)
	TextView callmechat;

	@ViewInject(R.id.leftpic)
	ImageView leftpic;
	@ViewInject(R.id.centertitle)
	TextView centertitle;
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	public XmppClientService xmppsClientService;
	private UserInfo userInfo;
	private ShowGroupMsgModel sgModel;
	/**
	 * Set to the newest instance in onCreate and not cleared in this class.
	 */
	public static ChatMessageActivity chatMessageActivity;

	/**
	 * Owns the two embedded page activities; their window decor views are what the pager displays.
	 */
	LocalActivityManager manager = null;
	ViewPager pager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatmessage_activity);
		ViewUtils.inject(this);
		context = this;
		chatMessageActivity = this;
		sgModel = new ShowGroupMsgModel();

		manager = new LocalActivityManager(this, true);
		// Must come before initPagerViewer, which starts the page activities through this manager.
		manager.dispatchCreate(savedInstanceState);

		mutilchat.setOnClickListener(new MyOnClickListener(0));
		callmechat.setOnClickListener(new MyOnClickListener(1));

		initPagerViewer();
		bindXMPPService();
	}

	/** 解除绑定服务 */
	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound; it
			// is swallowed so teardown can continue.
			context.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			// 服务未绑定时忽略
		}
	}

	/** 绑定服务 */
	private void bindXMPPService() {
		LogUtils.v("bindXMPPService");
		Intent mServiceIntent = new Intent(context, XmppClientService.class);
		mServiceIntent.setAction("信息");
		// BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later,
		// through mServiceConnection.
		context.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.v("onServiceConnected");
			// The cast requires the binder handed back by the service to be an XmppBinder.
			xmppsClientService = ((XmppClientService.XmppBinder) service).getService();
			xmppsClientService.registerConnectionStatusCallback(ChatMessageActivity.this);
			// Login is requested only when the service is not already authenticated, so binding
			// again does not start a second login.
			if (!xmppsClientService.isAuthenticated()) {
				String usr = XmppConstants.user_name;
				String password = XmppConstants.user_password;

				LogUtils.v("连接xmpp服务器");
				xmppsClientService.Login(usr,password);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the bound service connection is lost; the status callback is removed and
			// the reference dropped.
			xmppsClientService.unRegisterConnectionStatusCallback();
			xmppsClientService = null;
		}
	};

	@Override
	public void onClick(View view) {

	}

	@OnClick(R.id.leftpic)
	public void back(View view) {
		finish();
	}

	/** 两个页面的滑动效果 **/
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		// Index 0 is the private-chat page and index 1 the fan-team page. This order must match
		// the indexes given to the tab listeners and the cases in onPageSelected.
		ArrayList<View> list = new ArrayList<>();

		Intent intent = new Intent(context, PrivateChat.class);
		intent.putExtra("from_chatmessageactivity", 1);
		list.add(getView("A", intent));

		Intent intent2 = new Intent(context, FansTeamActivity_new.class);
		list.add(getView("B", intent2));

		pager.setAdapter(new MyPagerAdapter(list));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private View getView(String id, Intent intent) {
		// Starts the activity under the given id in the local manager and returns its window's
		// root view as a pager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			LogUtils.e(index + "");
			// index is 0 for mutilchat and 1 for callmechat, as set in onCreate.
			pager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// The selected tab gets the user_conter_num colour and its underline. The other tab
			// turns black with its underline hidden.
			switch (index) {
				case 0:
					mutilchat.setTextColor(getResources().getColor(R.color.user_conter_num));
					line_icon1.setVisibility(View.VISIBLE);
					callmechat.setTextColor(getResources().getColor(R.color.black));
					line_icon2.setVisibility(View.INVISIBLE);
					break;
				case 1:
					mutilchat.setTextColor(getResources().getColor(R.color.black));
					line_icon1.setVisibility(View.INVISIBLE);
					callmechat.setTextColor(getResources().getColor(R.color.user_conter_num));
					line_icon2.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the two views built once in initPagerViewer, so switching pages re-attaches the
		 * same views instead of rebuilding them.
		 */
		List<View> list = new ArrayList<>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Adds the prebuilt view and returns it as the page key, which isViewFromObject compares
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = (ViewPager) container;
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager stores no adapter state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		LogUtils.e("onResume-----------");
		// Forwards the resume to the private-chat page's static instance, then reloads the current
		// user record from the local database. A DbException only prints its stack trace and
		// leaves userInfo as it was.
		PrivateChat.privateChat.onResume();
		try {
			userInfo = UserDB_dao.getUsedUser(User.class,
					MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service binding made in onCreate.
		unbindXMPPService();

	}

}
