/*
 * Shows chat-room notices in a list. onCreate injects the views and publishes the instance through
 * the static noticeActivity. A message with what 99 sent to handler rebuilds the list from
 * XmppConstants.chatRoomNotices. getNotice asks the service held by MutilchatActivity to fetch
 * notices for MutilchatActivity.mWithRoonJid, shows a toast when the request is not sent, and
 * calls Login when the service is not authenticated.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MutilChatNoticeAdapter;
import com.veldetor.yyl.xmpp.XmppConstants;

@ContentView(R.layout.muc_notice_activity)
public class NoticeActivity extends Activity {
	
	/**
	 * Set in onCreate so code outside this activity can reach handler. It is never cleared here,
	 * so it keeps pointing at the last created instance.
	 */
	public static NoticeActivity noticeActivity;
	private Context context;
	@ViewInject(R.id.mutnoticeList)
	ListView mutnoticeList;
	public NoticeActivity(){
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject fills mutnoticeList, and dealData dereferences it, so a message 99 must
		// not reach handler before this has run.
		ViewUtils.inject(this);
		this.context = this;
		noticeActivity=this;
	}
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				dealData();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Each call builds a new adapter over the shared notice collection instead of updating the old
	 * one, then scrolls back to the first row.
	 */
	private void dealData() {
		ListAdapter adapter=new MutilChatNoticeAdapter(
				this,
				XmppConstants.chatRoomNotices);
		mutnoticeList.setAdapter(adapter);
		mutnoticeList.setSelection(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	public  void getNotice(){
		if (MutilchatActivity.xmppClientService != null) {
			if (MutilchatActivity.xmppClientService.isAuthenticated()) {
				boolean isSent = MutilchatActivity.xmppClientService
						.getNoticeMessage(MutilchatActivity.mWithRoonJid);
				if (!isSent) {
					Toast.makeText(NoticeActivity.this, "获取公告失败", Toast.LENGTH_SHORT).show();
				} 
			}else{
				 Toast.makeText(NoticeActivity.this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
				  if (MutilchatActivity.xmppClientService != null) {
					  MutilchatActivity.xmppClientService.Login(XmppConstants.user_name,
							  XmppConstants.user_password);
				  }
			}
		}else{
			Toast.makeText(NoticeActivity.this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
			 if (MutilchatActivity.xmppClientService != null) {
				 MutilchatActivity.xmppClientService.Login(XmppConstants.user_name,
						 XmppConstants.user_password);
			 }
		}
	}
}
