/*
 * Shows a web page in a pull-to-refresh WebView, with a top-left image that closes the screen.
 * onCreate takes the page address from the "type" intent extra, and intnPage hands it to
 * WebViewMenthod along with the WebView and MyHandler. MyHandler acts on message codes: SHOW_PRE
 * opens WebActivity, DIS_PRE dismisses the progress dialog and LOGIN sets a flag. Each onResume
 * reloads the current user from the database and, if one is found, calls
 * WebViewMenthod.setUserInfoAndAppInfo.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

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

public class WebRewardActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.pullToRefreshWebView)
	private PullToRefreshWebView pullToRefreshWebView;
	private String url;
	private UserInfo infos;
	private InvitationInfo info;
	private Context context;
	private WebViewMenthod webViewMenthod;
	private MyHandler handler;
	private CusProgress cusProgress;
	/**
	 * Message codes MyHandler switches on; any sender given this handler must use these values in
	 * msg.what.
	 */
	private final int SHOW_PRE = 9, DIS_PRE = 10, LOGIN = 11;
	private String title = "";
	/**
	 * Set true by a LOGIN message and reset to false on every onResume.
	 */
	private Boolean LOGIN_TYPE = false;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_activity);
		ViewUtils.inject(this);
		handler = new MyHandler();
		// The "type" extra is the address WebViewMenthod loads; the "uid" extra only decides which
		// left icon is shown.
		url = this.getIntent().getStringExtra("type");
		title = this.getIntent().getStringExtra("uid");
		if ("打赏".equals(title)) {
			leftpic.setImageResource(R.drawable.circle_finish_bg);
		}
		context = this;
		leftpic.setOnClickListener(this);
		intnPage();
	}

	@SuppressLint("JavascriptInterface")
	private void intnPage() {
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// Reads the web_view field when a pull happens, so it works even though the field
				// is assigned after this listener is registered.
				web_view.reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

			}
		});
		web_view = pullToRefreshWebView.getRefreshableView();
		// Passing handler lets WebViewMenthod post SHOW_PRE, DIS_PRE or LOGIN messages back to
		// MyHandler on the main thread.
		webViewMenthod = new WebViewMenthod(this, context, web_view, url, handler, null);
		web_view.setWebChromeClient(new ProgressChromeClient());
		// Shows the refreshing header at once with no delay. ProgressChromeClient hides it again once
		// load progress passes 80.
		pullToRefreshWebView.doPullRefreshing(true, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			this.finish();
			break;

		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRE:
				// arg1 carries the id forwarded to WebActivity.
				int id = msg.arg1;
				Utils.goOtherPage(context, WebActivity.class, id);
				break;
			case DIS_PRE:
				cusProgress.dismiss();
				break;
			case LOGIN:
				LOGIN_TYPE = true;
				break;
			}
			super.handleMessage(msg);
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Runs on every progress report above 80, so the refresh-complete call can repeat
			// during one load.
			if (newProgress > 80) {
				pullToRefreshWebView.onPullDownRefreshComplete();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Read again on each resume so a login made while this screen was hidden is seen here.
			infos = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);

			if (infos != null && webViewMenthod != null) {
				webViewMenthod.setUserInfoAndAppInfo();
			}

			LOGIN_TYPE = false;
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cusProgress may still be null here, hence the check before dismissing.
		if (cusProgress != null && cusProgress.isShowing()) {
			cusProgress.dismiss();
		}
	}
}
