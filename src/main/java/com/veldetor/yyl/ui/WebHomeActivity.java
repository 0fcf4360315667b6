/*
 * Home tab fragment that shows MyApplication.web_home_url in a pull-to-refresh WebView, with a
 * scan button and a gold counter. The view tree and the WebViewMenthod wrapper are built once and
 * cached in view, so returning to the tab reuses the loaded page instead of reloading it. On each
 * resume, the user data is pushed to the page and the score is fetched on a worker thread.
 * MyHandler then shows the score and stores it on the main thread. Tapping the counter opens the
 * gold page in WebCommon for logged-in users, or Login otherwise.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.WebViewMenthod;

import org.json.JSONException;

public class WebHomeActivity extends Fragment {

	private View view;
	private WebView webView;
	private WebViewMenthod webViewMenthod;
	private ImageView web_home_search;
	private Context context;
	private PullToRefreshWebView pull_webview;
	private String url = MyApplication.web_home_url;
	/**
	 * Holds the last progress value reported by the WebView.
	 */
	private int urlPro = 0;
	private MyHandler handler;
	private final int REF_GOLD = 1;
	private TextView web_home_gold_num;
	/**
	 * Written by the getScore worker thread and read on the main thread only after REF_GOLD is
	 * handled.
	 */
	private int score = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		// Built only on the first call. Later calls return the same view.
		if (view == null) {
			context = getActivity();
			handler = new MyHandler();
			view = inflater.inflate(R.layout.web_home_activity, container, false);
			web_home_search = (ImageView) view.findViewById(R.id.web_home_search);
			web_home_gold_num = (TextView) view.findViewById(R.id.web_home_gold_num);
			// Shows the score held in MyApplication until the first getScore result arrives.
			web_home_gold_num.setText(MyApplication.score + "");
			pull_webview = (PullToRefreshWebView) view.findViewById(R.id.pull_webview);
			webView = pull_webview.getRefreshableView();
			pull_webview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
					webView.reload();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

				}
			});
			// Unlike the two activities, this passes no handler and no title view.
			webViewMenthod = new WebViewMenthod(getActivity(), getActivity(), webView, url, null, null);
			webView.setWebChromeClient(new ProgressChromeClient());
			// Focus is requested in both modes so the page's input fields can take focus from
			// touches.
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.requestFocus();
			webView.requestFocusFromTouch();

			web_home_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.goOtherPage(getActivity(), MipcaActivityCapture.class);
				}
			});
			
			web_home_gold_num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfo infos;
					try {
						// The stored user is checked on each tap, so a logout or login made
						// elsewhere takes effect immediately.
						infos = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
						if (infos != null) {
							Utils.goOtherPage(getActivity(), WebCommon.class, MyApplication.gold_Url, "金币");
						} else {
							Utils.goOtherPage(getActivity(), Login.class);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// A cached view may still be attached to the container from an earlier onCreateView.
		// Adding a view that already has a parent throws IllegalStateException, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	/**
	 * Runs on every resume. If a JSONException is thrown, it is only printed, no message is sent,
	 * and the counter keeps its previous value.
	 */
	public void getScore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					score = DataPost.refreshUserScore(context);
					handler.sendEmptyMessage(REF_GOLD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webViewMenthod != null) {
			webViewMenthod.setUserInfoAndAppInfo();
		}
		getScore();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REF_GOLD:
				web_home_gold_num.setText(score + "");
				// Saves the score under "score" so it is available to later reads of the shared
				// preferences.
				SharedPreferencesUtil.setParameter(getActivity(), "score", score);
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
			urlPro = newProgress;
			// This uses 80 or more, so exactly 80 already ends the refresh animation, unlike the
			// strict check in the activities.
			if (newProgress >= 80) {
				pull_webview.onPullDownRefreshComplete();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
