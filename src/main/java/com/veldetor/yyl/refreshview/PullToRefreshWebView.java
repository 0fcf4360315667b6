package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull-to-refresh around a WebView: the page is at its top when not scrolled, at its end when
 * scrolled to the bottom of its content.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	private WebView mWebView;

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		mWebView = new WebView(context);
		return mWebView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mWebView.getScrollY() == 0;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected boolean isReadyForPullUp() {
		float contentHeight = (float) Math.floor(mWebView.getContentHeight() * mWebView.getScale());
		return mWebView.getScrollY() >= contentHeight - mWebView.getHeight();
	}
}
