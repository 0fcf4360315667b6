package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldetor.yyl.R;

/**
 * The footer shown below the content while pulling up or loading more: a hint, and a progress
 * bar while loading.
 */
class FooterLoadingLayout extends LoadingLayout {

	private View mProgressBar;
	private TextView mHintView;

	FooterLoadingLayout(Context context) {
		super(context);
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context) {
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this,
				false);
		mProgressBar = container.findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) container.findViewById(R.id.pull_to_load_footer_hint_textview);
		return container;
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mProgressBar.setVisibility(View.GONE);
		switch (curState) {
		case RESET:
		case PULL_TO_REFRESH:
			mHintView.setText(R.string.pushmsg_center_pull_up_text);
			break;
		case RELEASE_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHintView.setText("没有更多数据了");
			break;
		default:
			break;
		}
	}
}
