/*
 * Opens a web page in a pull-to-refresh WebView, taking the URL from the "type" extra and the
 * title from the "uid" extra. The WebView is wrapped by WebViewMenthod, which is given MyHandler.
 * Through that handler, messages can open a topic in WebActivity or set the LOGIN flag. Pulling
 * down reloads the page, and ProgressChromeClient ends the refresh indicator once loading passes
 * 80. onResume pushes the stored user to the page.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.view.WebViewMenthod;

/**
 * 商城h5
 */
public class WebCommon extends Activity implements View.OnClickListener {

	/**
	 * These message codes mean something different from WebActivity's codes with the same names.
	 * Here SHOW_PRE opens a topic.
	 */
	private final int SHOW_PRE = 9;
	private final int DIS_PRE = 10;
	private final int LOGIN = 11;
	private final int GO_PAGE = 12;

	private Boolean LOGIN_TYPE = false;
	private MyHandler handler;
	private Context context;
	private WebViewMenthod webViewMenthod;
	private String title;
	private CusProgress cusProgress;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	private UserInfo infos;
	private InvitationInfo info;
	private String url;

	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.pullToRefreshWebView)
	private PullToRefreshWebView pullToRefreshWebView;
	/**
	 * Not injected. It is taken from pullToRefreshWebView in intnPage.
	 */
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		// Injection must come before intnPage, which uses centertitle and pullToRefreshWebView.
		ViewUtils.inject(this);
		handler = new MyHandler();
		url = getIntent().getStringExtra("type");
		Log.e("qqqqq", " url     " + url);
		title = getIntent().getStringExtra("uid");
		// context is assigned before intnPage because it is passed to WebViewMenthod there.
		context = this;
		leftpic.setOnClickListener(this);
		intnPage();
	}

	@SuppressLint("JavascriptInterface")
	private void intnPage() {
		centertitle.setText(title);
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// This reads web_view when the pull happens, by which time intnPage has assigned
				// it.
				web_view.reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});
		web_view = pullToRefreshWebView.getRefreshableView();
		webViewMenthod = new WebViewMenthod(this, context, web_view, url, handler, centertitle);
		web_view.setWebChromeClient(new ProgressChromeClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The user is re-read on each resume, so a login made in another screen reaches the
			// page on return.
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
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cusProgress != null && cusProgress.isShowing()) {
			cusProgress.dismiss();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRE:
				// msg.arg1 is passed on to WebActivity as the id of the topic to show.
				int id = msg.arg1;
				Utils.goOtherPage(context, WebActivity.class, id);
				break;
			case DIS_PRE:
				cusProgress.dismiss();
				break;
			case LOGIN:
				LOGIN_TYPE = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.e("qqqqq", "newProgress  " + newProgress);
			// Strictly above 80 ends the pull-to-refresh animation. Without this, a pull-down
			// would keep spinning.
			if (newProgress > 80) {
				pullToRefreshWebView.onPullDownRefreshComplete();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
