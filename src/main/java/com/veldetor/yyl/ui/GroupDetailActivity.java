/*
 * Shows a group chat room's detail page: header data from the ChatRoom passed in the intent
 * extras, the owner and up to five member avatars from the shared XmppConstants.items list, and
 * buttons whose visibility depends on the isJoin extra and on whether the current user owns the
 * room. onCreate binds XmppClientService, and the connection callback logs in when the service is
 * not yet authenticated. The join-request dialog needs that bound, authenticated service plus the
 * userInfo read in onResume. Dissolving runs an HTTP call on a worker thread and reports back
 * through handler, which also refreshes the member view when it receives what 100.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.MucMber;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.provider.ChatRoom;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.group_detail_activity)
public class GroupDetailActivity extends Activity implements View.OnClickListener,
		ConnectionStatusCallback {
	/**
	 * Assigned in onCreate, so it holds the most recently created instance of this activity.
	 */
	public static GroupDetailActivity groupDetailActivity;
	@ViewInject(R.id.leftpic)
	ImageView leftpic;// 返回按钮
	@ViewInject(R.id.circle_pic)
	ImageView circle_pic;// 逗吧形象
	@ViewInject(R.id.assess_text_5)
	TextView assess_text_5;// 逗吧名称
	@ViewInject(R.id.circle_detail)
	TextView circle_detail;// 粉丝群信息
	@ViewInject(R.id.totop1)
	TextView totop1;// 简介
	@ViewInject(R.id.dissolvechatroom)
	TextView dissolvechatroom;// 解散群
	@ViewInject(R.id.line1)
	View line1;// 举报分割线
	@ViewInject(R.id.report)
	TextView report;// 举报
	@ViewInject(R.id.menmbercount)
	TextView menmbercount;// 群成员数
	@ViewInject(R.id.assess_number_5)
	TextView assess_number_5;// 群主信息
	@ViewInject(R.id.exitchatroom)
	TextView exitchatroom;// 退出房间
	@ViewInject(R.id.joinchatroom)
	TextView joinchatroom;// 加入房间
	@ViewInject(R.id.invitation)
	TextView invitation;// 邀请粉丝加入群
	@ViewInject(R.id.circle_recommend_layout)
	LinearLayout circle_recommend_layout;// 查看全部成员
	@ViewInject(R.id.group_member_gridview)
	GridView group_member_gridview;
	@ViewInject(R.id.line3)
	View line3;// 邀请粉丝分割线
	@ViewInject(R.id.dot)
	ImageView dot;//三个点图片
	private Context context;
	/**
	 * Stays null until a scan of XmppConstants.items finds the current user with role moderator;
	 * nothing here sets it back to false, so it is tested with Boolean.TRUE.equals to avoid
	 * unboxing null.
	 */
	Boolean ismanager;//是否是管理员
	MyGroupMemberAdapter mAdapter;
	ChatRoom chatRoom;
	private UserInfo userInfo;
	public XmppClientService xmppsClientService;
	/**
	 * Read from the intent in onCreate with 1 as the default, and set to 2 after a join request is
	 * sent from the dialog.
	 */
	int isJoin=1;//0为未加入，1为已加入，2为已申请
	/**
	 * Stores the bound service in xmppsClientService; that field stays null until
	 * onServiceConnected runs, which is why the apply dialog checks it before use.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder iservice) {
			xmppsClientService = ((XmppClientService.XmppBinder) iservice)
					.getService();
			// 注册连接状态回调
			xmppsClientService
					.registerConnectionStatusCallback(GroupDetailActivity.this);

			// Logs in with the shared XmppConstants credentials only when the service is not
			// authenticated yet; an existing session is left as is.
			if (!xmppsClientService.isAuthenticated()) {
				String usr = XmppConstants.user_name;
				String password = XmppConstants.user_password;

				LogUtils.v("连接xmpp服务器");
				xmppsClientService.Login(usr, password);
			}

		}

		// Runs when the connection to the service is lost; nulling the field makes the later null
		// checks treat the service as unavailable.
		public void onServiceDisconnected(ComponentName className) {

			// 取消注册回调接口
			xmppsClientService.unRegisterConnectionStatusCallback();
			xmppsClientService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		groupDetailActivity = this;
		// The current user counts as manager if their entry has role "moderator". The first entry
		// whose affiliation equals mainGroup is taken as the owner. The scan stops at the owner
		// only once the manager role has been found, so later entries are still checked.
		for (int i = 0; i < XmppConstants.items.size(); i++) {
			if (XmppConstants.items.get(i).getUserId()
					.equals(XmppConstants.user_name)
					&& XmppConstants.items.get(i).getRole()
							.equals("moderator")) {
				ismanager = true;
			}
			if (XmppConstants.items.get(i).getAffiliation()
					.equals(XmppConstants.mainGroup)) {
				assess_number_5.setText("群主:"
						+ XmppConstants.items.get(i).getUsername());
				// Owner view: the dissolve entry and its divider are shown, while report and exit
				// are hidden.
				if(XmppConstants.items.get(i).getUserId().equals(XmppConstants.user_name)){
					dissolvechatroom.setVisibility(View.VISIBLE);
					report.setVisibility(View.GONE);
					exitchatroom.setVisibility(View.GONE);
					line1.setVisibility(View.VISIBLE);
				}
				if (Boolean.TRUE.equals(ismanager)) break;
			}
		}
		// Both getExtras() and the chatroom extra must be present; the ChatRoom is read back as a
		// Serializable.
		chatRoom = (ChatRoom) getIntent().getExtras().getSerializable(
				"chatroom");
		// For 0, invitation, report and exit are hidden and the join button gets a listener. For
		// 2, the join button shows the pending text with no listener. For 1, also used when the
		// extra is absent, the layout defaults stay.
		isJoin=getIntent().getIntExtra("isJoin", 1);
		if(isJoin==0){//0为未加入，1为已加入，2为已申请
			invitation.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
			exitchatroom.setVisibility(View.GONE);
			joinchatroom.setVisibility(View.VISIBLE);
			joinchatroom.setOnClickListener(this);
		}else if(isJoin==2){//0为未加入，1为已加入，2为已申请
			invitation.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
			exitchatroom.setVisibility(View.GONE);
			joinchatroom.setVisibility(View.VISIBLE);
			joinchatroom.setText("申请审核中");
		}
		// The view tag remembers the last loaded icon URL, so the image is requested only when it
		// differs; on first display the tag is null, equals returns false, and the icon loads.
		if(!chatRoom.getIcon().equals(circle_pic.getTag())){
			MyApplication.bitmapUtils.display(circle_pic, chatRoom.getIcon());
			circle_pic.setTag(chatRoom.getIcon());
		}
		
		assess_text_5.setText(chatRoom.getTitle());
		circle_detail.setText(chatRoom.getTitle()+"的粉丝群");
		// The count is the full list size, while the grid below shows at most five entries.
		menmbercount.setText("群成员("+XmppConstants.items.size()+")");
		totop1.setText(chatRoom.getDes());
		// context must be set before bindXMPPService, which binds through it.
		context = this;
		bindXMPPService();
		leftpic.setOnClickListener(this);
		dissolvechatroom.setOnClickListener(this);
		report.setOnClickListener(this);
		invitation.setOnClickListener(this);
		exitchatroom.setOnClickListener(this);

		// The adapter holds the same list object as XmppConstants.items, so notifyDataSetChanged
		// in handler picks up changes made to that list.
		mAdapter = new MyGroupMemberAdapter(context, XmppConstants.items);
		group_member_gridview.setAdapter(mAdapter);
		circle_recommend_layout.setFocusable(true);
		circle_recommend_layout.setFocusableInTouchMode(true);
		// The layout row and every grid cell open the same full member list, passing ismanager
		// along.
		circle_recommend_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 查看全部成员
				Intent intent = new Intent();
				intent.setClass(context, MucMemberActivity.class);
				intent.putExtra("ismemberdetail", true);
				// ismanager is a Boolean, so this resolves to the Serializable overload of
				// putExtra and may store null when no moderator entry was found.
				intent.putExtra("ismanager", ismanager);
				context.startActivity(intent);
			}
		});
		group_member_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(context, MucMemberActivity.class);
						intent.putExtra("ismemberdetail", true);
						intent.putExtra("ismanager", ismanager);
						context.startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:// 返回按钮
			this.finish();
			break;
		case R.id.invitation:// 邀请粉丝
			Intent intent = new Intent();
			intent.setClass(context, MucInvitationActivity.class);
			intent.putExtra("roomid", chatRoom.getId());
			startActivity(intent);
			break;

		case R.id.dissolvechatroom:// 解散群
			dissolvechatroom(chatRoom.getId());
			break;

		case R.id.report:// 举报
			// Opens the report page in WebCommon with the room id appended as the id query
			// parameter.
			Utils.goOtherPage(context, WebCommon.class, "http://static.example/wap/tmpl/report/chatroom.html?id="+chatRoom.getId(), "举报");
			break;
		case R.id.exitchatroom:// 退出房间
			// Leaving goes through the static xmppClientService of MutilchatActivity, not through
			// this activity's own bound service.
			if(getOutchatroom()){
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT)
				.show();
				this.startActivity(new Intent(this, MainActivity.class));
			}else{
				Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.joinchatroom:// 申请加入
			// Reachable only when isJoin was 0, since that is the only branch that sets this
			// listener.
			showApplyDialog(context, chatRoom.getId());
			break;
		}
	}

	/**
	 * 绑定xmpp服务器
	 * */
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(context, XmppClientService.class);
		mServiceIntent.setAction("信息");
		// BIND_AUTO_CREATE and BIND_DEBUG_UNBIND are separate bit flags, so adding them gives the
		// same value as OR-ing them.
		context.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * 解绑xmpp服务器
	 * */
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when the connection is not registered, for
		// example if binding never succeeded; that case is ignored.
		try {
			context.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	/**
	 * Backs the preview grid and shows avatars for at most the first five entries of the list it
	 * was given.
	 */
	public class MyGroupMemberAdapter extends BaseAdapter {
		private List<MucMber> items;
		private Context context;

		public MyGroupMemberAdapter(Context c, List<MucMber> list) {
			items = list;
			context = c;
		}

		@Override
		public int getCount() {
			// A null list gives 0; otherwise the result is min(size, 5), so 8 members give 5 cells
			// and 3 members give 3.
			return items == null ? 0 : items.size() < 5 ? items.size() : 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are recycled: a new one is inflated only when convertView is null, and the
			// ViewHolder kept in its tag avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_circle_team, null);
				holder.user_img = (CircularImage) convertView
						.findViewById(R.id.user_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same tag check as the room icon, so a recycled cell whose tag already equals this
			// member's avatar URL is not reloaded.
			if (!items.get(position).getAvatar()
					.equals(holder.user_img.getTag())) {
				MyApplication.bitmapUtils.display(holder.user_img, items.get(
						position).getAvatar());
				holder.user_img.setTag(items.get(position).getAvatar());
			}
			return convertView;
		}

		private class ViewHolder {
			CircularImage user_img;
		}
	}

	/**
	 * 处理解散群结果和成员更新
	 * */
	public Handler handler = new Handler() {
		// The handler is created on the main thread along with the activity, so messages sent from
		// the dissolve worker thread are handled where views may be changed. what 1 reports a
		// successful dissolve and what 100 re-reads XmppConstants.items.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(GroupDetailActivity.this,
						msg.getData().getString("returnDesc"), Toast.LENGTH_LONG)
						.show();
				GroupDetailActivity.this.startActivity(new Intent(GroupDetailActivity.this,MainActivity.class));
				break;
			case 100:// 获得成员

				// Repeats the owner and moderator scan from onCreate against the current list;
				// since ismanager is never reset, a user once found as moderator keeps that value.
				menmbercount.setText("群成员("+XmppConstants.items.size()+")");
				for (int i = 0; i < XmppConstants.items.size(); i++) {
					if (XmppConstants.items.get(i).getUserId()
							.equals(XmppConstants.user_name)
							&& XmppConstants.items.get(i).getRole()
									.equals("moderator")) {
						ismanager = true;
					}
					if (XmppConstants.items.get(i).getAffiliation()
							.equals(XmppConstants.mainGroup)) {
						assess_number_5.setText("群主:"
								+ XmppConstants.items.get(i).getUsername());
						if(XmppConstants.items.get(i).getUserId().equals(XmppConstants.user_name)){
							dissolvechatroom.setVisibility(View.VISIBLE);
							report.setVisibility(View.GONE);
							exitchatroom.setVisibility(View.GONE);
							line1.setVisibility(View.VISIBLE);
						}
						if (Boolean.TRUE.equals(ismanager)) break;
					}
				}
				// The adapter shares the list, so this call is enough to redraw the five-cell
				// preview.
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Posts disbandChatRoom on a new thread. A message is sent only when the first result object
	 * has returnCode "100". Any other code sends nothing, so the user gets no reply, and a
	 * JSONException is only printed.
	 */
	private void dissolvechatroom(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("群id="+id);
				MyReceiver r = new MyReceiver("http://api.example/myclientapi/dataService");
				r.setPublicParameter(GroupDetailActivity.this);
				r.setPostMethod("disbandChatRoom");
				r.addPostParams("id", id);
				r.setPostParams();
				r.connectPost();
				JSONArray result = r.getSource();
				LogUtils.e(result.toString());
				try {
					if (result.getJSONObject(0).getString("returnCode")
							.equals("100")) {
						Message message = new Message();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("returnDesc", result.getJSONObject(0)
								.getString("returnDesc"));
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 退出房间
	 * */
	private boolean getOutchatroom(){
		return MutilchatActivity.xmppClientService.getOutChatRoom();
		
	}
	/**
	 * Opens a full-screen dialog for the join reason; sending needs a non-empty trimmed reason, an
	 * authenticated bound service and a stored user.
	 */
	public void showApplyDialog(final Context context, final String roomid) {
		final Dialog dialog = new Dialog(context, R.style.DialogFullscreen);
		View view = getLayoutInflater().inflate(R.layout.chatroom_apply, null);
		ImageView back = (ImageView) view.findViewById(R.id.leftpic);
		TextView title = (TextView) view.findViewById(R.id.centertitle);
		TextView righttitle = (TextView) view.findViewById(R.id.righttitle);
		final EditText text = (EditText) view.findViewById(R.id.apply_reason);
		title.setText("申请理由");
		righttitle.setText("发送");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = text.getText().toString().trim();
				// An empty or whitespace-only reason keeps the dialog open with a hint; every
				// other path below dismisses it.
				if (StringUtils.isEmpty(reason)) {
					Toast.makeText(context, "请先填写申请理由", Toast.LENGTH_SHORT).show();
				} else {
					// If the service is missing or not authenticated, no request is sent. A login
					// starts when the service exists, and the dialog still closes, so the user
					// must reopen it to retry.
					if (xmppsClientService != null && xmppsClientService.isAuthenticated()) {
						// userInfo comes from onResume; null means no current user was found in
						// the local database.
						if (userInfo != null) {
							xmppsClientService.applyJoinSubmitForm(roomid,
									XmppConstants.user_name, reason,
									userInfo.getUserName(),
									XmppConstants.member);
							Toast.makeText(context, "加入房间申请已发出",
									Toast.LENGTH_SHORT).show();
							isJoin=2;//0为未加入，1为已加入，2为已申请
							report.setVisibility(View.GONE);
							exitchatroom.setVisibility(View.GONE);
							joinchatroom.setVisibility(View.VISIBLE);
							joinchatroom.setText("申请审核中");
							// Removing the listener stops a second request from this screen, and
							// the state now matches what onCreate shows for isJoin 2.
							joinchatroom.setOnClickListener(null);
						} else {
							Utils.showToast(context, "你尚未登录", Toast.LENGTH_SHORT);
						}
					} else {
						Log.e("sssss", "    服务器未认证");
						if (xmppsClientService != null)
							xmppsClientService.Login(XmppConstants.user_name,
									XmppConstants.user_password);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// 读取数据库中当前登录用户的信息
		try {
			// Reloaded on every resume so the dialog uses the user currently stored in
			// MyApplication.userDb; on DbException, userInfo keeps its previous value.
			userInfo = UserDB_dao.getUsedUser(User.class,
					MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindXMPPService in onCreate.
		unbindXMPPService();
	}
}
