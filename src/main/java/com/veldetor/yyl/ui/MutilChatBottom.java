/*
 * Runs the input bar and message list of a group chat room. On start it loads the room's stored
 * messages with an asynchronous ContentResolver query and shows them through a cursor adapter.
 * Text, mentions, topic shares and notices become JSON payloads sent through the XMPP service held
 * statically by MutilchatActivity; when that service is not authenticated the code shows a toast
 * and calls Login again. Photos and voice clips are uploaded over HTTP first, and the returned
 * server path is then sent as a message. Voice recording is driven by touch events on the record
 * button plus a one-second Timer that posts to the main handler, which counts seconds and stops at
 * 60.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MutilChatBottomAdapter;
import com.veldetor.yyl.adapter.ShowGroupMsgAdapter;
import com.veldetor.yyl.db.GroupChatProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.emojiutil.ParseEmojiMsgUtil;
import com.veldetor.yyl.emojiutil.SelectFaceHelper;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.model.ChatModel;
import com.veldetor.yyl.model.GroupChatModel;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationPicList;
import com.veldetor.yyl.model.ShowGroupMsgModel;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.xmpp.XmppConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.mutilchat_bottom_activity)
public class MutilChatBottom extends Activity implements View.OnTouchListener {
	/**
	 * Shares its view id with add_tool below; both fields point at the panel that SelectFaceHelper
	 * fills with emoji.
	 */
	@ViewInject(R.id.add_tools)
	private View add_tools;
	@ViewInject(R.id.btn_more)
	Button btnMore;
	@ViewInject(R.id.iv_emoticons_normal)
	ImageView iv_emoticons_normal;
	@ViewInject(R.id.ll_btn_container)
	LinearLayout btnContainer;
	@ViewInject(R.id.ll_face_container)
	LinearLayout emojiIconContainer;
	@ViewInject(R.id.btn_send)
	Button buttonSend;
	@ViewInject(R.id.add_tools)
	View add_tool;
	/**
	 * Created lazily on the first clickEmoji call and reused after that.
	 */
	private SelectFaceHelper mFaceHelper;// 加号表情帮助类
	@ViewInject(R.id.mpullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	private Context context;
	private UserInfo userInfo;
	private ArrayList<String> paths;
	/**
	 * Message code for MyHandler meaning history loading finished; it has the same value 1 as the
	 * main handler's upload-failure code, but the two handlers are separate objects.
	 */
	private final int GET_DATA_HISTORY = 1;
	private InputMethodManager manager;
	// 语音相关
	@ViewInject(R.id.voice_layout)
	RelativeLayout voice_layout;
	private ImageView btn_record;
	private View more;
	/**
	 * These floats cache the delete target's and the record button's position and size; onTouch
	 * refreshes them at the start of every touch event, before any hit test, so layout changes
	 * between touches are picked up.
	 */
	float btn_record_delect_x;
	float btn_record_delect_y;
	float btn_record_delect_w;
	float btn_record_delect_h;
	float btn_record_start_x;
	float btn_record_start_y;
	float btn_record_x;
	float btn_record_y;
	float btn_record_w;
	float btn_record_h;
	@ViewInject(R.id.btn_take_picture)
	LinearLayout btn_take_picture;
	@ViewInject(R.id.btn_applymanager)
	LinearLayout btn_applymanager;
	
	@ViewInject(R.id.btn_more)
	Button btn_more;
	/**
	 * ListView inside the pull-to-refresh wrapper; it shows mAdapter first and the cursor adapter
	 * once the history query finishes.
	 */
	ListView mutilbottomList;
	/**
	 * Assigned only in setChatWindowAdapter's query callback, so it is null until that query
	 * completes; handler cases 3 and 99 and the recording start read it.
	 */
	private MutilChatBottomAdapter adapter;
	private MutilChatBottomAdapter mutilChatBottomAdapter;

	private ArrayList<ShowGroupMsgModel> lists = new ArrayList<ShowGroupMsgModel>();
	public static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * Static, so other classes can reach the input box; it is reassigned on each onCreate.
	 */
	public static EditText mEditTextContent;
	private List<InvitationPicList> picList;
	private File mFileNames;
	private ShowGroupMsgAdapter mAdapter;
	/**
	 * Main-thread handler. Timer ticks (100), upload results (1) and the delayed notice refresh
	 * (1000) reach the views through it, because java.util.Timer and the HTTP callbacks may run
	 * off the UI thread, while views may only be changed on it.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message message){
			switch (message.what)
			{
			//上传图片和语音失败
			case 1:
				Toast.makeText(context, message.getData().getString("returnDesc"), Toast.LENGTH_SHORT).show();
				break;
			//语音录入时候的处理
			case 100:
				if (isRecord)
				{
					currentTime++;
					tv_voice_tip1.setText("录音中(" + currentTime + "s)");
					// From 55 to 59 seconds the tip shows the time left instead, e.g. at 57 it
					// reads 3 seconds remaining.
					if (currentTime >= 55 && currentTime < 60)
					{
						tv_voice_tip1.setText("还可录音(" + (60 - currentTime) + "s)");
					}
					// At 60 seconds recording stops with the same steps as releasing the button,
					// and the clip is uploaded with a length of 60; isRecord becomes false, so the
					// later ACTION_UP returns early.
					if (currentTime == 60)
					{
						// 停止录音
						btn_record_delect.setVisibility(View.GONE);
						muteAudioFocus(context, false);
						isRecord = false;
						if (mRecorder != null)
						{
							mRecorder.setOnErrorListener(null);
							mRecorder.stop();
							mRecorder.release();
						}
						timer.cancel();
						timer.purge();
						timer = null;
						task.cancel();
						task = null;
						voice_Length = currentTime;
						tv_voice_tip1.setText("按住说话");
						//上传 voice
						UpdateImg(1, soundFile);
					}
				}
				break;
			case 2:
				//隐藏去申请跳群主按钮
				btn_applymanager.setVisibility(View.GONE);
				break;
			case 3:
				//让ListView保持在最后一项
				mutilbottomList.setSelection(adapter.getCount() - 1);
				break;
			case 99:
				// 数据加载更新完毕
				adapter.notifyDataSetChanged();
				break;
			// Posted with a 3000 ms delay by sendNoticeMessage after a successful send; it calls
			// getNotice on the static NoticeActivity instance.
			case 1000:
				//发送之后 通知公告接口
				NoticeActivity.noticeActivity.getNotice();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Seconds recorded so far; reset to 0 on each press and raised by one per timer tick.
	 */
	int currentTime;
	/**
	 * True while the emoji panel stands in for the keyboard; clickEmoji flips it, and touching the
	 * input box or calling morebutton clears it.
	 */
	boolean isface;
	/**
	 * True from a successful recorder start until release, cancel or the 60-second limit stops the
	 * clip; every stop path checks it, so the recorder is stopped only once per clip.
	 */
	public boolean isRecord;
	/**
	 * Static list that each onCreate replaces with a new empty one.
	 */
	public static ArrayList<GroupChatModel> groupChatLists;// 消息记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 主题底下有虚拟按键的时候有效
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Must run before any @ViewInject field is used; the lines below read
		// pullToRefreshListView and the other injected views.
		ViewUtils.inject(this);
		groupChatLists = new ArrayList<GroupChatModel>();
		context = this;
		// Static self-reference; myHandler below is also static and set here.
		mutilChatBottom = MutilChatBottom.this;
		mutilbottomList = pullToRefreshListView.getRefreshableView();
		mutilbottomList.setDividerHeight(0);
		btn_record = (ImageView)findViewById(R.id.btn_record);
		myHandler = new MyHandler();
		mAdapter = new ShowGroupMsgAdapter(context);
		// mAdapter is shown first; setChatWindowAdapter swaps in the cursor adapter when its query
		// returns.
		mutilbottomList.setAdapter(mAdapter);
		
		
		mutilbottomList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//当点击聊天页面的时候。 隐藏输入法
				hideKeyboard();
				return false;
			}
		});
		btn_record.setOnTouchListener(this);
		//禁用上拉 下拉 滚动加载
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(false);
		try {
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Optional image paths from the start intent; each one becomes an InvitationPicList with
		// an empty description.
		paths = getIntent().getStringArrayListExtra("paths");

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		picList = new ArrayList<InvitationPicList>();
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				InvitationPicList model = new InvitationPicList();
				model.setUrl(paths.get(i));
				model.setDesc("");
				picList.add(model);
			}
		}
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window starts with the keyboard hidden; the input box's touch listener shows it when
		// needed.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		more = findViewById(R.id.more);
		// Touching the input box gives it focus, shows the keyboard, resets the emoji icon and
		// isface, and hides every panel; returning false lets the EditText still handle the touch
		// and place the cursor.
		mEditTextContent.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent arg1) {
				LogUtils.e("点击了输入框");
				mEditTextContent.setFocusable(true);
				mEditTextContent.setFocusableInTouchMode(true);
				mEditTextContent.requestFocus();
				mEditTextContent.requestFocusFromTouch();
				iv_emoticons_normal.setImageResource(R.drawable.icon_face);
				manager.showSoftInput(mEditTextContent, 0);
				isface = false;
				more.setVisibility(View.GONE);
				btnContainer.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				add_tools.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				return false;
			}
		});
		// Shows the send button in place of the more button whenever there is text, and enables
		// send only for non-empty text, e.g. typing "a" shows and enables send, and deleting it
		// brings the more button back.
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {

					btnMore.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					buttonSend.setEnabled(true);

				} else {
					buttonSend.setEnabled(false);

				}
			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				morebutton();
			}
		});
		setChatWindowAdapter();
	}

	/**
	 * Loads the stored messages for the current room id with srole "1", oldest first by date, off
	 * the main thread through AsyncQueryHandler; onQueryComplete runs on the thread that created
	 * the handler, here the UI thread, so it can set the adapter directly.
	 */
	private void setChatWindowAdapter() {
		String selection = "room_id=? and srole=?";
		String[] selectionArgs = {
				MutilchatActivity.chatRoom.getId(), "1" };

		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(
				getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {

				adapter = new MutilChatBottomAdapter(MutilChatBottom.this,
						cursor, MutilchatActivity.PROJECTION_FROM, false, mutilbottomList);

				mutilbottomList.setAdapter(adapter);

				// scroll to bottom
				mutilbottomList.setSelection(adapter.getCount() - 1);

			}

		};

		// Token 0 and the null cookie are not read by onQueryComplete.
		asyncQuery.startQuery(0, null,
				GroupChatProvider.CONTENT_URI, MutilchatActivity.PROJECTION_FROM,
				selection, selectionArgs,"date asc");

	}

	/**
	 * The picker is started through the parent activity with type 8, so its result is delivered to
	 * the parent with request code 1.
	 */
	@OnClick(R.id.btn_take_picture)
	public void takePicture(View view) {
		Intent intent = new Intent(MutilChatBottom.this.context,
				PhotoWallActivity.class);
		intent.putExtra("type", 8);
		this.getParent().startActivityForResult(intent, 1);
	}
	/**
	 * Opens topic search marked as coming from the group chat, through the parent with request
	 * code 99, then toggles the tools panel.
	 */
	@OnClick(2131427793)
	public void getTopic(View view) {
		Intent intent2 = new Intent(MutilChatBottom.this.context,
				SearchTopicActivity.class);
		intent2.putExtra("from", "groupchat");
		this.getParent().startActivityForResult(intent2, 99);
		morebutton();
	}

	/**
	 * Only opens the voice panel; morebutton and clickEmoji are what hide voice_layout again.
	 */
	@OnClick(2131427453)
	public void getVoice(View view) {
		if (voice_layout.getVisibility() == View.GONE) {
			voice_layout.setVisibility(View.VISIBLE);
			hideKeyboard();
			more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.GONE);
			emojiIconContainer.setVisibility(View.GONE);
			add_tools.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.btn_applymanager)
	public void applymanager(View view) {
		showApplyDialog(MutilChatBottom.this.context,
				MutilchatActivity.chatRoom.getId());
	}

	/**
	 * Full-screen dialog asking for a reason to become the room's host. Its send title checks the
	 * reason, refuses when MucMemberActivity.ismanager is set, and otherwise submits a form to the
	 * admin whose text is the user name, "申请为主持人-" and the reason.
	 */
	public void showApplyDialog(Context context, String roomid) {
		final Dialog dialog = new Dialog(context, R.style.DialogFullscreen);
		final View view = getLayoutInflater().inflate(R.layout.chatroom_apply,
				null);
		ImageView back = ((ImageView) view.findViewById(R.id.leftpic));
		TextView title = ((TextView) view.findViewById(R.id.centertitle));
		TextView righttitle = ((TextView) view.findViewById(R.id.righttitle));
		final EditText text = ((EditText) view.findViewById(R.id.apply_reason));
		title.setText("申请理由");
		righttitle.setText("发送");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		righttitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String reason = text.getText().toString().trim();
				// An empty reason only shows a toast and keeps the dialog open; the already-host
				// branch also leaves it open.
				if (StringUtils.isEmpty(reason)) {
					Toast.makeText(MutilChatBottom.this.context, "请先填写申请理由",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (MucMemberActivity.ismanager) {
					Toast.makeText(MutilChatBottom.this.context, "您已是群主持人",
							Toast.LENGTH_SHORT).show();
				} else {
					// When the service is not authenticated, a toast is shown and Login runs with
					// the stored credentials; the dialog then closes without resending the
					// request.
					if (MutilchatActivity.xmppClientService.isAuthenticated()) {
						if (userInfo != null) {
							MutilchatActivity.xmppClientService
									.applyJoinSubmitForm(roomid,
											XmppConstants.user_name, userInfo
													.getUserName()
													+ "申请为主持人-" + reason,
											userInfo.getUserName(),
											XmppConstants.admin);
							Toast.makeText(MutilChatBottom.this.context, "申请已发出",
									Toast.LENGTH_SHORT).show();
						} else {
							Utils.showToast(context, "你尚未登录", 0);
						}
					} else {
						Toast.makeText(MutilChatBottom.this.context, "服务器未认证",
								Toast.LENGTH_SHORT).show();
						if (MutilchatActivity.xmppClientService != null)
						{
							MutilchatActivity.xmppClientService.Login(
									XmppConstants.user_name,
									XmppConstants.user_password);
						}
					}
					// Reached on both the submitted and the not-authenticated paths.
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Sends the typed text and returns at once when the box is empty. With XmppConstants.isAt set,
	 * the mention name is removed from the text and a JSON object with mt "@", the target id and
	 * the receiver name is sent; otherwise a ChatModel with mt "nor" is serialized by Gson. The
	 * box is cleared only when sendGroupMessage returns true, so text that failed to send stays
	 * for another try.
	 */
	public void onClick(View view) throws JSONException {
		int length = mEditTextContent.getText().length();
		if (length < 1)
			return;
		if (MutilchatActivity.xmppClientService != null) {
			if (MutilchatActivity.xmppClientService.isAuthenticated()) {
				// Mention messages are the only ones sent with true as the last argument of
				// sendGroupMessage.
				if (XmppConstants.isAt) {// 如果是@模式
					org.json.JSONObject contax = new org.json.JSONObject();
					contax.put("mt", "@");
					contax.put("atid", XmppConstants.AtJID);
					contax.put("contentType", "text");
					contax.put(
							"content",
							StringUtils.changeText(ParseEmojiMsgUtil
									.convertToMsgs(mEditTextContent.getText()
											.toString().replace(XmppConstants.AtName, ""))));
					contax.put("senderIcon", userInfo.getAvatar());// 用户头像
					contax.put("voiceLength", "0");
					contax.put("receiverName", XmppConstants.AtName);
					if (MutilchatActivity.xmppClientService.sendGroupMessage(
							MutilchatActivity.mWithRoonJid, "", "",
							contax.toString(), true)) {
						mEditTextContent.setText("");
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
					// Mention mode ends after one attempt, whether the send worked or not.
					XmppConstants.isAt = false;
				} else {// 群聊消息
					ChatModel model = new ChatModel();
					model.setMt("nor");
					model.setContentType("text");
					model.setSenderIcon(userInfo.getAvatar());// 用户头像
					model.setContent(StringUtils.changeText(ParseEmojiMsgUtil
							.convertToMsgs(mEditTextContent.getText()
									.toString())));
					Gson gson = new Gson();
					String s = gson.toJson(model);
					if (MutilchatActivity.xmppClientService.sendGroupMessage(
							MutilchatActivity.mWithRoonJid, "", "", s, false)) {
						// 发送成功
						mEditTextContent.setText("");
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Service present but not authenticated: warn, log in again, and keep the text in
				// the box.
				Toast.makeText(this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
				if (MutilchatActivity.xmppClientService != null)
				{
					MutilchatActivity.xmppClientService.Login(
							XmppConstants.user_name,
							XmppConstants.user_password);
				}
			}
		} else {
			Toast.makeText(this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
			if (MutilchatActivity.xmppClientService != null)
			{
				MutilchatActivity.xmppClientService.Login(
						XmppConstants.user_name, XmppConstants.user_password);
			}
		}
	}

	/**
	 * 发送语音消息
	 */
	private void sendVoiceMessage(String url) {
		// Sends the uploaded clip's server path as a ChatModel with contentType voice and
		// voiceLength taken from voice_Length, which the stop code set in whole seconds before the
		// upload began.
		if (!StringUtils.isEmpty(url))
		{
			if (MutilchatActivity.xmppClientService != null) {
				if (MutilchatActivity.xmppClientService.isAuthenticated()) {
					ChatModel model = new ChatModel();
					model.setMt("nor");
					model.setContentType("voice");
					model.setVoiceLength(String.valueOf(voice_Length));
					model.setContent(url);
					model.setSenderIcon(userInfo.getAvatar());// 用户头像
					Gson gson = new Gson();
					String s = gson.toJson(model);
					// As in the text path, success clears the input box.
					if (MutilchatActivity.xmppClientService.sendGroupMessage(
							MutilchatActivity.mWithRoonJid, "", "", s, false)) {
						// 发送成功
						mEditTextContent.setText("");
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
					if (MutilchatActivity.xmppClientService != null)
					{
						MutilchatActivity.xmppClientService.Login(
								XmppConstants.user_name,
								XmppConstants.user_password);
					}
				}
			}
		} else {
			Toast.makeText(this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
			if (MutilchatActivity.xmppClientService != null)
			{
				MutilchatActivity.xmppClientService.Login(
						XmppConstants.user_name, XmppConstants.user_password);
			}
		}
	}

	/**
	 * 发送图片消息
	 */
	private void sendImgMessage(String url_img) {
		// Same shape as the voice path, with contentType pic and the uploaded image path as the
		// content.
		if (!StringUtils.isEmpty(url_img)) {
			if (MutilchatActivity.xmppClientService != null) {
				if (MutilchatActivity.xmppClientService.isAuthenticated()) {
					ChatModel model = new ChatModel();
					model.setMt("nor");
					model.setContentType("pic");
					model.setContent(url_img);
					model.setSenderIcon(userInfo.getAvatar());// 用户头像
					Gson gson = new Gson();
					String s = gson.toJson(model);
					if (MutilchatActivity.xmppClientService.sendGroupMessage(
							MutilchatActivity.mWithRoonJid, "", "", s, false)) {
						// 发送成功
						mEditTextContent.setText("");
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
					if (MutilchatActivity.xmppClientService != null)
					{
						MutilchatActivity.xmppClientService.Login(
								XmppConstants.user_name,
								XmppConstants.user_password);
					}
				}
			}
		} else {
			Toast.makeText(this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
			if (MutilchatActivity.xmppClientService != null)
			{
				MutilchatActivity.xmppClientService.Login(
						XmppConstants.user_name, XmppConstants.user_password);
			}
		}
	}

	/**
	 * 发送话题消息
	 */
	private void sendTopicMessage(InvitationInfo modelInfo)
			throws JSONException {
		// Shares a post as mt "sp" with the post id, the author's name as title, the post text as
		// intro and the sender's avatar.
		if (modelInfo != null) {
			if (MutilchatActivity.xmppClientService != null) {

				if (MutilchatActivity.xmppClientService.isAuthenticated()) {
					org.json.JSONObject contax = new org.json.JSONObject();
					contax.put("mt", "sp");
					contax.put("id", modelInfo.getId());
					contax.put("title",
							StringUtils.changeText(modelInfo.getAuthor()
									.getUsername()));
					contax.put("intro", StringUtils.changeText(modelInfo
							.getContent().getText()));
					contax.put("senderIcon", userInfo.getAvatar());// 用户头像
					// The picture is the first attached picture's URL when the list exists, is
					// non-empty and that URL is non-empty; otherwise it is the author's avatar,
					// e.g. a post with no pictures is shown with its author's avatar.
					if (modelInfo.getContent().getPic() != null
							&& !modelInfo.getContent().getPic().isEmpty())
					{
						if (!StringUtils.isEmpty(modelInfo.getContent()
								.getPic().get(0).getUrl()))
						{
							contax.put("pic", modelInfo.getContent().getPic()
									.get(0).getUrl());
						} else {
							contax.put("pic", modelInfo.getAuthor().getAvatar());
						}
					} else {
						contax.put("pic", modelInfo.getAuthor().getAvatar());
					}
					if (MutilchatActivity.xmppClientService.sendGroupMessage(
							MutilchatActivity.mWithRoonJid, "", "",
							contax.toString(), false)) {
						// 发送成功
						mEditTextContent.setText("");
					} else {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
					if (MutilchatActivity.xmppClientService != null)
					{
						MutilchatActivity.xmppClientService.Login(
								XmppConstants.user_name,
								XmppConstants.user_password);
					}
				}
			}
		} else {
			Toast.makeText(this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
			if (MutilchatActivity.xmppClientService != null)
			{
				MutilchatActivity.xmppClientService.Login(
						XmppConstants.user_name, XmppConstants.user_password);
			}
		}
	}

	/*
	 * [{"mt":"sp","id":"1","title":"捏捏脸测试","pic":"pic.gif","intro":
	 * "拧噶是蛮好，一啊色带"}]
	 */
	private void sendNoticeMessage(InvitationInfo modelInfo)
			throws JSONException {
		// Builds the same "sp" object as sendTopicMessage but wraps it in a one-element JSONArray,
		// matching the array shape in the comment above, and sends it through sendNoticeMessage; a
		// null model does nothing here.
		if (modelInfo != null) {
			if (MutilchatActivity.xmppClientService != null) {

				if (MutilchatActivity.xmppClientService.isAuthenticated()) {
					JSONArray noticeArray = new JSONArray();
					org.json.JSONObject contax = new org.json.JSONObject();
					contax.put("mt", "sp");
					if (modelInfo.getContent().getPic() != null
							&& !modelInfo.getContent().getPic().isEmpty())
					{
						if (!StringUtils.isEmpty(modelInfo.getContent()
								.getPic().get(0).getUrl()))
						{
							contax.put("pic", modelInfo.getContent().getPic()
									.get(0).getUrl());
						} else {
							contax.put("pic", modelInfo.getAuthor().getAvatar());
						}
					} else {
						contax.put("pic", modelInfo.getAuthor().getAvatar());
					}
					contax.put("id", modelInfo.getId());
					contax.put("title",
							StringUtils.changeText(modelInfo.getAuthor()
									.getUsername()));
					contax.put("intro", StringUtils.changeText(modelInfo
							.getContent().getText()));
					contax.put("senderIcon", userInfo.getAvatar());// 用户头像
					noticeArray.put(contax);
					if (!MutilchatActivity.xmppClientService.sendNoticeMessage(
							MutilchatActivity.mWithRoonJid,
							noticeArray.toString())) {
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					} else {
						// 3秒之后 通知公告接口
						Message message= new Message();
						message.what = 1000;
						handler.sendMessageDelayed(message, 3000);
					}
				} else {
					Toast.makeText(this, "服务器已经断开1", Toast.LENGTH_SHORT).show();
					if (MutilchatActivity.xmppClientService != null)
					{
						MutilchatActivity.xmppClientService.Login(
								XmppConstants.user_name,
								XmppConstants.user_password);
					}
				}
			} else {
				Toast.makeText(this, "服务器已经断开2", Toast.LENGTH_SHORT).show();
				if (MutilchatActivity.xmppClientService != null)
				{
					MutilchatActivity.xmppClientService.Login(
							XmppConstants.user_name, XmppConstants.user_password);
				}
			}
		}
	}

	/**
	 * 显示或隐藏图标按钮页
	 */
	public void morebutton() {
		// The emoji state is reset first, because opening or closing the tools grid leaves the
		// emoji panel closed.
		iv_emoticons_normal.setImageResource(R.drawable.icon_face);
		isface = false;
		// Toggles the tools grid: opening hides the keyboard and the emoji panel and shows the
		// container more; closing hides only the grid and leaves more as it was. The voice panel
		// is closed either way.
		if (btnContainer.getVisibility() == View.GONE) {
			hideKeyboard();
			more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.GONE);
			add_tools.setVisibility(View.GONE);
			mEditTextContent.clearFocus();
		} else {
			btnContainer.setVisibility(View.GONE);
		}
		if (voice_layout.getVisibility() == View.VISIBLE) {
			voice_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击图标按钮
	 * 
	 * @param view
	 */
	public void clickEmoji(View view) {
		// isface sets the direction: true means the emoji panel is up, so the icon returns to the
		// face and the keyboard is requested; false shows the keyboard icon and hides the
		// keyboard.
		if (isface) {
			iv_emoticons_normal.setImageResource(R.drawable.icon_face);
			isface = false;
			manager.showSoftInput(mEditTextContent, 0);
		} else {
			iv_emoticons_normal.setImageResource(R.drawable.keyboard_bg_new);
			hideKeyboard();
			isface = true;
		}
		if (mFaceHelper == null) {
			mFaceHelper = new SelectFaceHelper(context, add_tools);
			mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
		}
		// The panel's visibility toggles on its own, apart from isface; opening it also shows more
		// and hides the tools grid.
		if (add_tools.getVisibility() == View.VISIBLE) {
			add_tools.setVisibility(View.GONE);
			emojiIconContainer.setVisibility(View.GONE);
			btnContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		} else {
			add_tools.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			hideKeyboard();
		}
		if (voice_layout.getVisibility() == View.VISIBLE) {
			voice_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		// Compares the whole softInputMode with SOFT_INPUT_STATE_HIDDEN; hiding needs a focused
		// view's window token, so with nothing focused only the focus clear below runs.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Input focus is cleared every time, even when the keyboard was not hidden.
		mEditTextContent.clearFocus();
	}

	/**
	 * 表情显示
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			// The chosen emoji is appended to the end of the text with smiley spans applied, not
			// inserted at the cursor.
			if (spanEmojiStr != null) {
				mEditTextContent.append(SmileyParser.getInstance()
						.addSmileySpans(spanEmojiStr));
			}

		}

		@Override
		public void onFaceDeleted() {
			// Deletes one emoji code or one character before the cursor. substring(selection - 1)
			// runs to the end of the text, so it equals "]" only when the cursor is at the end and
			// the last character is ']'; then everything from the last '[' on is removed. E.g.
			// "hi[smile]" with the cursor at 9 becomes "hi"; with the cursor elsewhere one
			// character goes. A cursor at 0 does nothing.
			int selection = mEditTextContent.getSelectionStart();
			String text = mEditTextContent.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					mEditTextContent.getText().delete(start, end);
					return;
				}
				mEditTextContent.getText().delete(selection - 1, selection);
			}
		}
	};

	/**
	 * 做图片处理
	 * 
	 * @param requestCode
	 * @param data
	 * @throws JSONException
	 */
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) throws JSONException {
		// Both switches run for every result, the first on resultCode and the second on
		// requestCode, so one result can match a case in each.
		LogUtils.e(requestCode + "||" + resultCode);
		switch (resultCode) {
		// Result 11 carries a chosen image path; the image is shrunk into a new img_ file named
		// with the current milliseconds under ImgPath, and that copy is uploaded as an image (type
		// 0).
		case 11:
			String paths = data.getStringExtra("paths");
			String saveurl = MyApplication.ImgPath + "img_"
					+ System.currentTimeMillis() + ".jpg";

			zoomImage(paths, saveurl);// 尺寸压缩
			File file = new File(saveurl);
			// 图片上传
			UpdateImg(0, file);
			break;
		// Result 7 creates a new photo file and hands it, with request code 9, to
		// Utils.getPhotoByCamera through the parent; request 9 below later shrinks that file in
		// place and uploads it.
		case 7:
			mFileNames = new File(MyApplication.ImgPath + "photo_"
					+ TimeUtil.getTime2SaveImage() + ".jpg");
			Utils.getPhotoByCamera(this.getParent(), 9, mFileNames);
			break;
		// Result 99 carries a serialized InvitationInfo under "model" and shares it as a topic
		// message; result 100 sends the same kind of model as a notice and then as a topic.
		case 99:

			InvitationInfo invitationInfo = (InvitationInfo) data.getExtras()
					.getSerializable("model");
			sendTopicMessage(invitationInfo);
			break;
		case 100:
			InvitationInfo Info = (InvitationInfo) data.getExtras()
					.getSerializable("model");
			sendNoticeMessage(Info);
			sendTopicMessage(Info);
			break;
		default:
			break;

		}
		switch (requestCode) {
		// Request 6 crops the returned path and request 10 crops the last camera file; both go
		// through startPhotoZoom, which writes into a fresh mFileNames and reports with request 9.
		case 6:
			String paths1 = data.getStringExtra("paths");
			Log.e("qqqqq", "paths    " + paths1);
			File file1 = new File(paths1);
			startPhotoZoom(Uri.fromFile(file1));
			break;
		case 9:
			// Request 9 needs RESULT_OK; mFileNames is then the file the camera or crop wrote,
			// shrunk in place and uploaded as an image.
			if (resultCode == RESULT_OK) {
				zoomImage(mFileNames.getPath(), mFileNames.getPath());
				UpdateImg(0, mFileNames);
			}
			break;
		case 10:
			startPhotoZoom(Uri.fromFile(mFileNames));
			break;
		default:
			break;
		}
		// This method does not override onActivityResult; it ends by passing the result on to
		// Activity.onActivityResult.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scales the image to at most 720 px wide and keeps the aspect ratio. For example, 1440x1080
	 * gives 720x540. Images 720 px wide or narrower keep their size. The result
	 * is written through Utils.compressImage to saveurl.
	 */
	public void zoomImage(String srcPath, String saveurl) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		// Picks the largest power-of-two sample that keeps the decoded width at least 720, e.g.
		// for 3000 px: 3000/2 = 1500 and 3000/4 = 750 pass, 3000/8 = 375 fails, so sample is 4,
		// about 750 px are decoded, and the matrix then scales that down to 720.
		int sample = 1;
		while (newOpts.outWidth / (sample * 2) >= 720) {
			sample *= 2;
		}
		newOpts.inSampleSize = sample;

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// An image that cannot be decoded returns here, and nothing is written to saveurl.
		if (bitmap == null) {
			return;
		}
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();// 创建操作图片用的矩阵对象
		if (width > 720) {
			float s = (float) 720.0 / width;// 长缩放比例
			matrix.postScale(s, s);
		} else {
			matrix.postScale(1, 1);
		}
		// createBitmap with the scale matrix and filtering builds the resized copy; the decoded
		// source is recycled after the copy has been written.
		Bitmap bitmaps = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
				(int) height, matrix, true);// 创建新图片
		Utils.compressImage(bitmaps, saveurl);
		bitmap.recycle();
	}

	/**
	 * 调用图库截取头像
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Each crop writes to a new timestamped photo_ file; mFileNames is replaced, so request
		// 9's handler reads this crop's output.
		mFileNames = new File(MyApplication.ImgPath + "photo_"
				+ TimeUtil.getTime2SaveImage() + ".jpg");
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIew可剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("output", Uri.fromFile(mFileNames));
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		this.getParent().startActivityForResult(intent, 9);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100; an IOException is only printed.
	 */
	public void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type 0 means image and 1 means voice; it chooses which send method runs after the upload and
	 * which failure text is shown. The file part's field name is the absolute path with every '/'
	 * removed, e.g. /sdcard/a/b.amr gives sdcardab.amr.
	 */
	public void UpdateImg(final int type, File file) {

		String uploadHost = XmppConstants.FILE_SERVER_UPLOAD;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userInfo.getUid());
		params.addBodyParameter(file.getAbsolutePath().replace("/", ""), file);
		uploadMethod(type, params, uploadHost);
	}

	/**
	 * Posts the multipart form with xUtils HttpUtils; onStart does nothing and onLoading only logs
	 * progress.
	 */
	public void uploadMethod(final int type, RequestParams params,
			String uploadHost) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {

							LogUtils.e("    ssssss       " + current + "/"
									+ total);
						} else {

							LogUtils.e(current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.e("responseInfo   " + responseInfo.result);
						if (responseInfo.result != null) {
							// 保存这个拿返回的这个图片URL
							try {
								JSONObject job = new JSONObject(
										responseInfo.result);
								// Only code "100" counts as success, and the returned "path" is
								// then sent as a message; any other code posts message 1 with the
								// image or voice failure text. A JSON parse error is only printed,
								// with no toast.
								if (job.getString("code").equals("100")) {
									if (type == 0) {
										url_img_send = job.getString("path");
										sendImgMessage(url_img_send);
									} else {
										soundFile_url = job.getString("path");
										sendVoiceMessage(soundFile_url);
									}
								} else {
									if (type == 0) {
										Message message = new Message();
										message.what = 1;
										Bundle data  = new Bundle();
										data.putString("returnDesc", "图片发送失败");
										message.setData(data);
										handler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = 1;
										Bundle data  = new Bundle();
										data.putString("returnDesc", "语音发送失败");
										message.setData(data);
										handler.sendMessage(message);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(" error   " + msg);
						// 上传错误
						if (type == 0) {
							Message message = new Message();
							message.what = 1;
							Bundle data  = new Bundle();
							data.putString("returnDesc", "图片发送失败");
							message.setData(data);
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 1;
							Bundle data  = new Bundle();
							data.putString("returnDesc", "语音发送失败");
							message.setData(data);
							handler.sendMessage(message);
						}
					}
				});
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared room JID when this screen is destroyed.
		XmppConstants.roomJID = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns true for every event, so the record button keeps receiving MOVE and UP after DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//获取按钮的位置和宽高
		btn_record_delect_x = btn_record_delect.getX();
		btn_record_delect_y = btn_record_delect.getY();
		btn_record_delect_w = btn_record_delect.getWidth();
		btn_record_delect_h = btn_record_delect.getHeight();
		btn_record_x = btn_record.getX();
		btn_record_y = btn_record.getY();
		btn_record_w = btn_record.getWidth();
		btn_record_h = btn_record.getHeight();
		switch (v.getId())
		{
		case R.id.btn_record:
    	switch (event.getAction())
    	{
    	//首先判断 有没有语音在播放
    	//按钮按下的时候 获取得到当前手指的XY值。。用于消除语音显示
    	case MotionEvent.ACTION_DOWN:
    		// Press: shows the delete target, takes transient audio focus, stops any clip the
    		// adapter is playing, prepares a new recorder and starts it; currentTime, isRecord and
    		// the one-second timer are set only if start() did not throw.
    		LogUtils.e("按下");
    		 btn_record_delect.setVisibility(View.VISIBLE); 
    		 btn_record_start_x = event.getX();
    		 btn_record_start_y = event.getY();
    		 //录音的时候首先需要将系统的播放器停止播放
    		 muteAudioFocus(context, true);
			try {
				//首先停止掉所有播放的语音。 。
				boolean isplayer = adapter.player != null;
				LogUtils.e("mediaPlayer=" + adapter.player
						+ "----"+ isplayer);
				if (adapter.player != null && isplayer)
				{
					LogUtils.e("关闭正在播放的语音");
					adapter.player.stop();
				}
				Record();
				//开始录音并计时
				mRecorder.start();
				 currentTime = 0;
				 isRecord = true;
				 timer = new Timer();
				task = new TimerTask() {
					
					@Override
					public void run() {
						Message message = new Message();
						message.what = 100;
						handler.sendMessage(message);
					}
				}; 
				 // First tick after 1000 ms, then every 1000 ms; the TimerTask runs on the Timer's
				 // own thread, so it only posts message 100.
				 timer.schedule(task, 1000, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		break;
    	//按钮松开的时候 录音结束。重置录音按钮的地位
    	case MotionEvent.ACTION_UP:
    		LogUtils.e("松开");
    		// isRecord is already false when the 60-second limit or a failed start ended the
    		// recording, so release has nothing more to do.
    		if (!isRecord)
    		{
    			LogUtils.e("录音已经超过最大长度");
    			break;
    		}
    		// 停止录音
 		   btn_record_delect.setVisibility(View.GONE);
 		   muteAudioFocus(context, false);
 		   isRecord = false;
 		   if (mRecorder != null)
 		   {
				mRecorder.setOnErrorListener(null);
				// stop() throws RuntimeException when no valid audio was captured, e.g. a very
				// short press; it is caught so release() still runs.
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
 		   }
 		   timer.cancel();
 		   timer.purge();
 		   timer = null;
 		   task.cancel();
 		   task = null;
 		   // The length counts whole timer ticks, so a press shorter than one second gives 0 and
 		   // nothing is uploaded.
 		   voice_Length = currentTime;
 		   tv_voice_tip1.setText("按住说话");
 		   // 松开位置在删除按钮上时取消发送
 		   if (event.getX() + btn_record_x >= btn_record_delect_x && event.getX() + btn_record_x <= btn_record_delect_x + btn_record_delect_w && btn_record_y + event.getY() >= btn_record_delect_y && btn_record_y +  event.getY() <= btn_record_delect_y + btn_record_delect_h)
 		   {
 			   // Released inside the delete box, so the clip is discarded. E.g. with the record
 			   // button at x 100, a touch at x 40 gives 140, inside a box from 120 to 180 (x 120,
 			   // width 60); the length is set to 0 and the upload below is skipped.
 			   voice_Length = 0;
 			  LogUtils.e("---------------------------------------------取消发送");
 		   }

 	       //在这个位置回调上传语音
 		   if (voice_Length > 0)
 		   {
 			   //上传语音文件 
 			   //然后开始发消息
 			   UpdateImg(1, soundFile);
 		   }
 		   else
 		   {
 			   LogUtils.v("");
 		   }
    		break;
    	//按钮移动的时候 需要判断按钮移动的轨迹是不是在退出按钮的内部
    	case MotionEvent.ACTION_MOVE:
    		LogUtils.e("滑动了........||" + event.getX() + "/"+ btn_record_delect_x +"-----------||" + event.getY() + "/" + btn_record_delect_y);
    		// Same box test as on release, but it only changes the tip text; sliding back out does
    		// not restore it until release.
    		if (event.getX() + btn_record_x >= btn_record_delect_x && event.getX() + btn_record_x <= btn_record_delect_x + btn_record_delect_w && btn_record_y + event.getY() - btn_record_delect_y >= 0f && btn_record_y + event.getY() - btn_record_delect_y <= btn_record_delect_h)
    		{
    			tv_voice_tip1.setText("松开取消发送");
    			LogUtils.e("---------------------------------------------取消发送");
    		}
    		break;
    	// Cancel stops and discards the clip: voice_Length becomes 0 and nothing is uploaded; the
    	// delete target and audio focus are released even when nothing was recording.
    	case MotionEvent.ACTION_CANCEL:
    		// 停止录音
 		   btn_record_delect.setVisibility(View.GONE);
 		   muteAudioFocus(context, false);
 		   if (!isRecord)
 		   {
 			   break;
 		   }
 		   isRecord = false;
 		   if (mRecorder != null)
 		   {
				mRecorder.setOnErrorListener(null);
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
 		   }
 		   timer.cancel();
 		   timer.purge();
 		   timer = null;
 		   task.cancel();
 		   task = null;
 		   voice_Length = 0;
 		   tv_voice_tip1.setText("按住说话");
    		break;
    	}
    	break;
		// Only btn_record is given this listener in onCreate.
		case R.id.msg_listView:
			hideKeyboard();
			break;
		}
		return true;
	}
	/**
	 * 录音初始化
	 */
	private void Record() {
		// A new recorder for each press; the setters below follow MediaRecorder's required order:
		// audio source, output format, encoder settings, output file, then prepare.
		mRecorder = new MediaRecorder();// 创建录音对象
		// Without mounted external storage the recorder is left unprepared, so the start() call in
		// onTouch throws and is caught there.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(context, "SD卡不存在,请插入sd卡", Toast.LENGTH_LONG).show();
		}
		else
		{
			try
			{
				File mAudioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BELVEBEX/mRecorder/");
				if (!mAudioFile.exists())
				{
					mAudioFile.mkdirs();// 创建文件夹
				}
				// 创建文件
				fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BELVEBEX/mRecorder/"+System.currentTimeMillis()+".amr";
				soundFile = new File(fileUrl);
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集
				// AMR narrowband at an 8000 Hz sampling rate.
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncodingBitRate(16000);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setAudioSamplingRate(8000);//设置采样频率
				mRecorder.setOutputFile(soundFile.getAbsolutePath());
				mRecorder.prepare(); // 准备录制
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * With bMute true it requests transient audio focus on the music stream, so other players are
	  * asked to pause while recording; with false it abandons focus. Both calls pass a null
	  * listener. Returns whether the request or abandon was granted, and false for a null context.
	  */
	 public static boolean muteAudioFocus(Context context, boolean bMute)
	    {
	        boolean result = false;
	        
	        if (context == null)
	        {
	            Log.d("ANDROID_LAB", "context is null.");
	        }
	        else
	        {
	            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	            if (bMute)
	            {
	                int requestResult = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
	                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	                result = (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	            }
	            else
	            {
	                int requestResult = am.abandonAudioFocus(null);
	                result = (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	            }
	            
	            Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + result);
	        }
	        
	        return result;
	    }

	/**
	 * Static handle that onCreate sets.
	 */
	public static MyHandler myHandler;
	public static final int UPDATE_UI = 2;
	public static Cursor cursor;
	public static MutilChatBottom mutilChatBottom;

	/**
	 * Refreshes mAdapter, the adapter shown before the history query returns; GET_DATA_HISTORY
	 * also ends both pull-to-refresh states and marks more data as available.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_HISTORY:
				mAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.setHasMoreData(true);
				break;
			case UPDATE_UI:
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);

		}
	}
	
	/**
	 * Path of the current clip; Record sets it together with soundFile.
	 */
	private String fileUrl;
	private MediaRecorder mRecorder;
	private File soundFile;
	TimerTask task;
	Timer timer;
	/**
	 * Seconds of the last finished clip; 0 means the clip was canceled or shorter than a second.
	 */
	private int voice_Length;
	/**
	 * Server paths returned by the last voice and image uploads.
	 */
	private String soundFile_url;
	private String url_img_send;
	/**
	 * Delete target, shown only from press until the recording stops.
	 */
	@ViewInject(R.id.btn_record_delect)
	private ImageView btn_record_delect;
	@ViewInject(R.id.tv_voice_tip1)
	private TextView tv_voice_tip1;
}
