/*
 * Shows one group join request or invitation and lets the user accept or refuse it over XMPP.
 * onCreate reads the room, sender, reason, request id, from_me flag and role from the intent
 * extras, then binds XmppClientService. onResume loads the current user from the local database.
 * Both click handlers need the bound service and an authenticated session. An invitation is
 * answered with managerInvitationAgree and any other request with managerAgree. On success the
 * notification row is marked read two seconds later, while the activity finishes at once.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.db.NotifyProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;

@ContentView(R.layout.notify_reason_activity)
public class NotifyReasonActivity extends Activity implements
		ConnectionStatusCallback,View.OnTouchListener,BelvebexBroadcastReceiver.EventHandler {

	public static NotifyReasonActivity notifyReasonActivity;
	private Context context;
	private XmppClientService xmppClientService;

	@ViewInject(R.id.centertitle)
	TextView centertitle;
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	@ViewInject(R.id.notifyreason)
	EditText notifyreason;
	@ViewInject(R.id.layout_solve)
	LinearLayout layout_solve;
	@ViewInject(R.id.notifyagree)
	TextView notifyagree;
	@ViewInject(R.id.notifyrefuse)
	TextView notifyrefuse;
	private String roomJID,joinReason,applyId;
	private String sendJID;
	private String role;
	private int from_me;
	private UserInfo userInfo;
	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound. The
	 * exception is swallowed so onDestroy can call this unconditionally.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(context, XmppClientService.class);
		// The flags are distinct bits, so adding them equals OR-ing them. BIND_AUTO_CREATE creates
		// the service if it is not running.
		context.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	@Override
	public void onNetChange() {
	
		
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloaded on every resume. The invitation branches pass userInfo.getUserName() to the
			// service.
			userInfo= UserDB_dao.getUsedUser(User.class,
					MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}

	

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		notifyReasonActivity=this;
		centertitle.setText("申请理由");
		// The starting intent must carry extras. A missing string extra becomes "", except role,
		// which is read without a default and may be null.
		roomJID=getIntent().getExtras().getString("roomJID", "");
		sendJID=getIntent().getExtras().getString("sendJID", "");
		joinReason=getIntent().getExtras().getString("joinReason", "");
		applyId=getIntent().getExtras().getString("applyId", "");
		from_me=getIntent().getExtras().getInt("from_me", 0);
		role=getIntent().getExtras().getString("role");
		// A reason equal to "invite" marks an invitation. It changes the title and leaves the
		// reason box empty instead of showing the word.
		if(joinReason.equals("invite")){
			centertitle.setText("邀请加入");
			notifyreason.setText("");
		}else{
			notifyreason.setText(joinReason);
		}
		
		LogUtils.e("申请角色="+role);
	
		// Only from_me 0 shows the accept/refuse bar. markAsRead later writes from_me 1 for the
		// handled row.
		if(from_me == 0){
			layout_solve.setVisibility(View.VISIBLE);
		}else{
			layout_solve.setVisibility(View.GONE);
		}
		righttitle.setVisibility(View.GONE);
		// Must come before bindXMPPService, which calls context.bindService.
		this.context = this;
		bindXMPPService();
	
	}
	 @OnClick(R.id.righttitle)
	 public void back(View v)
	 {
		 finish(); 
	 }
	 @OnClick(R.id.notifyagree)
	 public void notifyagreeClick(View v)
	 {
		
		 // A tap before onServiceConnected, or after a disconnect, does nothing.
		 if (xmppClientService == null) {
			 return;
		 }
		 if (xmppClientService.isAuthenticated()) {
			 
			 if(joinReason.equals("invite")){
				 // For invitations, "1" accepts. notifyrefuseClick sends "0" for the same call.
				 boolean isOK=xmppClientService.managerInvitationAgree(roomJID, sendJID, "1", applyId,userInfo.getUserName());
				 if (isOK) {
						// The posted runnable does not depend on the activity's lifecycle, so
						// markAsRead still runs 2000 ms later, after finish() below.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								markAsRead(applyId);
							}
						}, 2000);
						Utils.showToastColor(context,
								"",
								" "
										+ "同意成功",
								"",
								1000);
						finish();
				 }else{
					 Utils.showToastColor(context,
								"",
								" "
										+ "同意失败",
								"",
								1000);
				 }
			 }else{
				if (xmppClientService.managerAgree(roomJID,
						sendJID, "true", applyId)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							markAsRead(applyId);
						}
					}, 2000);
					Utils.showToastColor(context,
							"",
							" "
									+ "同意成功",
							"",
							1000);
					finish();
				} else {
					Utils.showToastColor(context,
							"",
							" "
									+ "同意失败",
							"",
							1000);
	
				} 
			 }
			 
			
		
		} else {
			Utils.showToastColor(context,
					"",
					" "
							+ "服务器未认证",
					"",
					2000);
			// When the session is not authenticated, a new login is started with the stored
			// credentials. The answer itself is not retried, so the user must tap again.
			String usr = XmppConstants.user_name;
			String password = XmppConstants.user_password;
			xmppClientService.Login(usr, password);
	
		}
	 }
	 /**
	  * Sets read and from_me to 1 on every row whose pid equals applyId. No matching rows means
	  * nothing changes.
	  */
	 private void markAsRead(String applyId) {
			ContentValues values = new ContentValues();
			values.put("from_me", 1);
			values.put("read", 1);

			context.getContentResolver().update(
					NotifyProvider.CONTENT_URI, values,
					"pid =?", new String[] { applyId });
		}
	 @OnClick(R.id.notifyrefuse)
	 public void notifyrefuseClick(View v)
	 {
		 if (xmppClientService == null) {
			 return;
		 }
		 if (xmppClientService.isAuthenticated()) {
			
				// "false" refuses a join request, "0" an invitation (answered as notifyagreeClick does).
				if (joinReason.equals("invite") ? xmppClientService.managerInvitationAgree(roomJID, sendJID, "0", applyId, userInfo.getUserName())
						: xmppClientService.managerAgree(roomJID,
						sendJID, "false", applyId)) {
					Utils.showToastColor(context,
							"",
							" "
									+ "拒绝成功",
							"",
							1000);
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
							markAsRead(applyId);
						}
					}, 2000);
					finish();
		
				} else {
					Utils.showToastColor(context,
							"",
							" "
									+ "拒绝失败",
							"",
							1000);
	
				}
		
		} else {
			Utils.showToastColor(context,
					"",
					" "
							+ "服务器未认证",
					"",
					2000);
			String usr = XmppConstants.user_name;
			String password = XmppConstants.user_password;
			xmppClientService.Login(usr, password);
	
		}		 
	 }
	 
	 
	    ServiceConnection mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				// The binder comes from the in-process XmppClientService, so casting it to
				// XmppBinder gives the service object directly.
				xmppClientService = ((XmppClientService.XmppBinder) service)
						.getService();
				xmppClientService.registerConnectionStatusCallback(NotifyReasonActivity.this);
				// A fresh binding logs in at once when the session is not authenticated, using the
				// credentials in XmppConstants.
				if (!xmppClientService.isAuthenticated()) {
					String usr = XmppConstants.user_name;
					String password = XmppConstants.user_password;

					xmppClientService.Login(usr, password);

				}

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After the reference is nulled, both click handlers return early.
				xmppClientService.unRegisterConnectionStatusCallback();
				xmppClientService = null;

			}

		};
		
	
	
	
	/**
	 * Message 99 shows the string stored under "data" in its Bundle as a toast. Other codes are
	 * ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			

			case 99:
				Utils.showToastColor(context,
						"",
						msg.getData().getString("data"),
						"",
						1000);
				break;

			default:
				break;
			}

		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the bindXMPPService call made in onCreate.
		unbindXMPPService();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}
}
