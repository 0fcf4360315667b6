package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.yyl.R;

/**
 * The header shown above the content while pulling down: an arrow that turns when a release
 * will refresh, a progress bar while refreshing, the hint and the last update time.
 */
class HeaderLoadingLayout extends LoadingLayout {

	private static final int ROTATE_ANIM_DURATION = 150;

	private View mHeaderContainer;
	private ImageView mArrowImageView;
	private View mProgressBar;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;
	private View mHeaderTimeViewTitle;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	HeaderLoadingLayout(Context context) {
		super(context);
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	@Override
	protected View createLoadingView(Context context) {
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this,
				false);
		mHeaderContainer = container.findViewById(R.id.pull_to_refresh_header_content);
		mArrowImageView = (ImageView) container.findViewById(R.id.pull_to_refresh_header_arrow);
		mHintTextView = (TextView) container.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mProgressBar = container.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderTimeView = (TextView) container.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderTimeViewTitle = container.findViewById(R.id.pull_to_refresh_last_update_time_text);
		return container;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// the time row shows only once there is a time
		int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
		mHeaderTimeViewTitle.setVisibility(visibility);
		mHeaderTimeView.setVisibility(visibility);
		mHeaderTimeView.setText(label);
	}

	@Override
	public int getContentSize() {
		if (mHeaderContainer != null && mHeaderContainer.getHeight() > 0) {
			return mHeaderContainer.getHeight();
		}
		return super.getContentSize();
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		switch (curState) {
		case RESET:
		case PULL_TO_REFRESH:
			if (oldState == State.RELEASE_TO_REFRESH) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			break;
		}
	}
}
