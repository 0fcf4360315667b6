/*
 * Shows one topic's detail page in a WebView, with a footer for like, comment, share and private
 * chat. The topic arrives either as a serialized InvitationInfo extra or, when an int id is given
 * under the same "detail" key, is fetched on a background thread; both paths end in a SET_DATE
 * message. MyHandler handles that message on the main thread: it fills the title and like count,
 * builds the page URL and creates webViewMenthod. Until then info is null and only the back button
 * responds. Pay-success broadcasts and the static callback strings reach the page only after
 * webViewMenthod exists.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.view.WebViewMenthod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "HandlerLeak"})
public class WebActivity extends Activity implements View.OnClickListener {

	private static final int SHOW_PRE = 9;
	private static final int CLOSE_PRE = 10;
	private static final int LOGIN = 11;
	private MyHandler handler;
	private Context context;
	// Set to true by the LOGIN message and reset to false on every resume.
	private Boolean LOGIN_TYPE = false;
	private int id;
	// Loading dialog. It is dismissed by ProgressChromeClient, onResume and onStop.
	private CusProgress progress;

	String url;
	public static String jsCallback = "";
	private myPayBroadCast payBroadCast;
	public static String payCallback = "";
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.web_view)
	private WebView web_view;

	private InvitationInfo info;

	@ViewInject(R.id.foot_comment)
	private TextView foot_comment;
	@ViewInject(R.id.foot_praise)
	private TextView foot_praise;
	@ViewInject(R.id.foot_share)
	private TextView foot_share;
	@ViewInject(R.id.privatechat_layout)
	private LinearLayout privatechat_layout;

	private UserInfo infos;

	private WebViewMenthod webViewMenthod;
	private final int SET_DATE = 12;
	private final int PAY_OK = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		ViewUtils.inject(this);
		context = this;
		progress = new CusProgress(context);
		payBroadCast = new myPayBroadCast();
		IntentFilter filtertime = new IntentFilter("PAY_OK");
		// Registered here and unregistered in onDestroy, so pay broadcasts are handled for the
		// whole life of this screen.
		registerReceiver(payBroadCast, filtertime);
		handler = new MyHandler();
		// The dialog is queued as a message rather than shown directly, so it appears when the
		// main looper reaches the message.
		handler.sendEmptyMessage(SHOW_PRE);
		// "detail" holds either an int topic id or a serialized InvitationInfo. getIntExtra
		// returns -1 when no int is stored under that key, so the serializable form is read only
		// in that case.
		id = getIntent().getIntExtra("detail", -1);
		if (id == -1) {
			info = (InvitationInfo) getIntent().getSerializableExtra("detail");
		}
		// A ready InvitationInfo skips the network. Otherwise the topic is fetched by id, and that
		// fetch also runs with -1 when neither form was found.
		if (info != null) {
			handler.sendEmptyMessage(SET_DATE);
		} else {
			getTopic(id);
		}
		leftpic.setOnClickListener(this);
		foot_comment.setOnClickListener(this);
		foot_praise.setOnClickListener(this);
		foot_share.setOnClickListener(this);
		privatechat_layout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every footer action reads info, so taps are dropped until the topic has loaded. Back
		// always works.
		if (info == null && v.getId() != R.id.leftpic) {
			return;
		}
		switch (v.getId()) {
		case R.id.leftpic:
			// Back walks the WebView's own history first and closes the screen only when no page
			// is left to go back to.
			if (web_view.canGoBack()) {
				web_view.goBack();
			} else {
				finish();
			}
			break;
		case R.id.foot_share:
			SharePopu popu = new SharePopu(context, info);
			popu.showAtLocation(foot_share, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.foot_praise: // 点赞

			// A topic can be liked only when getLiked() is 0. A guest is sent to Login instead.
			if (info.getLiked() == 0) {
				if (infos != null) {
					// The footer is updated before the server answers. With 4 likes it shows " 5",
					// and disabling the view blocks a second tap, because info itself stays
					// unliked.
					foot_praise.setClickable(false);
					foot_praise.setText(" " + (info.getLikeNum() + 1));

					Drawable drawable = context.getResources()
							.getDrawable(R.drawable.praise_on_img);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					foot_praise.setCompoundDrawables(drawable, null, null, null);
					// The "PRAISE" broadcast carries the topic id and type 2 so other screens can
					// mirror the like.
					Intent intent = new Intent();
					intent.putExtra("data", info.getId());
					intent.putExtra("type", 2);
					intent.setAction("PRAISE");
					sendBroadcast(intent);
					// Network work is kept off the main thread. A JSONException is only printed,
					// and the footer keeps its new state.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								DataPost.topicLike(context, info.getId(), 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Utils.goOtherPage(context, Login.class);
				}
			}
			break;
		case R.id.privatechat_layout: // 聊天
			// infos is non-null only when onResume found a stored user.
			if (infos != null) {
				Intent chatIntent = new Intent(context, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", String.valueOf(info.getAuthor().getUid()));
				bundle.putString("name", info.getAuthor().getUsername());
				bundle.putString("head", info.getAuthor().getAvatar());
				chatIntent.putExtras(bundle);
				startActivity(chatIntent);
			} else {
				Utils.showToast(context, "请登录", 2000);
				Utils.goOtherPage(context, Login.class);
			}
			break;
		case R.id.foot_comment: //评论
			if (infos != null) {
				ReplyTopicIdInfo topicIdInfo = new ReplyTopicIdInfo();
				topicIdInfo.setTopicId(info.getId());
				topicIdInfo.setReplyId(-1);
				topicIdInfo.setType(1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("detail", topicIdInfo);
				Log.e("aaaaa", "info.getId()   "+info.getId());
				Utils.goOtherPage(context, CommentActivity.class, bundle);
			} else {
				Utils.goOtherPage(context, Login.class); // 请登录
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The user is re-read on every resume, so coming back from Login switches the footer
			// to logged-in behaviour and pushes the user to the page.
			infos = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (infos != null) {
				if (webViewMenthod != null) {
					webViewMenthod.setUserInfoAndAppInfo();
				}
			}
			LOGIN_TYPE = false;
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Delivers callbacks that were set while another screen was in front.
		sendCallbacks();
		
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	// jsCallback and payCallback are static and set outside this screen. Any non-empty value is
	// handed to the page once webViewMenthod exists (on resume, or when SET_DATE creates it) and
	// then cleared, so it does not run again.
	private void sendCallbacks() {
		if (webViewMenthod == null) {
			return;
		}
		if (jsCallback.length() > 0) {
			webViewMenthod.refreshTopicComment(jsCallback);
			jsCallback = "";
		}
		if (payCallback.length() > 0) {
			webViewMenthod.payRstCallBack();
			payCallback = "";
			Log.e("qqqqq", "     payCallback   payCallback    ");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	// Takes the first element of the returned array and parses its "topic" object with Gson. info
	// is written on the worker thread, and the main thread reads it only after handling SET_DATE.
	private void getTopic(final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray array;
				JSONObject jsonObject;
				try {
					array = DataPost.getTopicById(context, id);
					jsonObject = array.getJSONObject(0);
					JSONObject development = jsonObject.getJSONObject("topic");
					if (development != null) {
						info = new Gson().fromJson(development.toString(), InvitationInfo.class);
						if (info != null) {
							handler.sendEmptyMessage(SET_DATE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payBroadCast);
	}

	@SuppressLint({ "HandlerLeak" })
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRE:
				progress.show();
				break;
			case CLOSE_PRE:
				progress.dismiss();
				break;
			case LOGIN:
				LOGIN_TYPE = true;
				break;
			case SET_DATE:
				// A count of 0 leaves the layout's default text in place.
				if (info.getLikeNum() > 0) {
					foot_praise.setText(" " + info.getLikeNum());
				}
				// For example, topic id 57 yields detail_url + "?id=57".
				url = MyApplication.detail_url + "?id=" + info.getId();
				Log.e("qqqqq", "  url    " + url);
				if (info.getCircle() != null) {
					centertitle.setText(info.getCircle().getName());
				} else {
					centertitle.setText("随便说说");
				}
				// webViewMenthod exists only from this point on (it is null until the topic is
				// loaded); callbacks that came before it are handed to the page now.
				webViewMenthod = new WebViewMenthod(WebActivity.this, context, web_view, url, handler, centertitle);
				sendCallbacks();
				// Page load progress closes the loading dialog from this point on.
				web_view.setWebChromeClient(new ProgressChromeClient());
				Drawable drawable;
				// Only a value of 1 shows the "on" background; any other value shows the normal
				// one.
				if (info.getLiked() == 1) {
					drawable = context.getResources().getDrawable(R.drawable.web_praise_on_bg);
				} else {
					drawable = context.getResources().getDrawable(R.drawable.web_praise_bg);
				}
				// setCompoundDrawables draws nothing without bounds, so they are set from the
				// drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				foot_praise.setCompoundDrawables(drawable, null, null, null);
				break;
			case PAY_OK:
				Log.e("qqqqq", " ss  支付成功    ");
				webViewMenthod.payRstCallBack();
				break;
			default:
				break;
			}
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Strictly above 80: a value of 85 closes the dialog, 80 does not.
			if (newProgress > 80) {
				progress.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	// onReceive runs on the main thread and only forwards a PAY_OK message, so the page call
	// happens in MyHandler.
	public class myPayBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(PAY_OK);
		}
	}

}
