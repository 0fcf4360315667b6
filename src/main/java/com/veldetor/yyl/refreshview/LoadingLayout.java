package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header or footer of a pull-to-refresh view: a content view whose texts and indicators
 * follow the state. A hidden layout keeps its place but takes no height.
 */
abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContainer;
	private State mCurState = State.NONE;
	private State mPreState = State.NONE;

	LoadingLayout(Context context) {
		super(context);
		mContainer = createLoadingView(context);
		addView(mContainer);
	}

	/** Inflates the content view, with its layout parameters for this layout. */
	protected abstract View createLoadingView(Context context);

	/** Shows or hides the content. */
	public void show(boolean show) {
		if (show == (mContainer.getVisibility() == View.VISIBLE)) {
			return;
		}
		mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Sets the text of the last update time; header only. */
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void onPull(float scale) {
	}

	/** Height of the content, which is how far it must be pulled out. */
	@Override
	public int getContentSize() {
		return mContainer.getHeight();
	}

	/** Updates texts and indicators for the new state. */
	protected abstract void onStateChanged(State curState, State oldState);
}
