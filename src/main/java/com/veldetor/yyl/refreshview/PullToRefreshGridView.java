package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	private GridView mGridView;

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		mGridView = new GridView(context);
		return mGridView;
	}

	/** false: the footer says there is nothing more and pulling up stops; true: it resumes. */
	public void setHasMoreData(boolean hasMoreData) {
		setFooterHasMoreData(hasMoreData);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mGridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mGridView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mGridView.getChildAt(0);
		return first == null || first.getTop() >= mGridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mGridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = adapter.getCount() - 1;
		if (mGridView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View last = mGridView.getChildAt(lastPosition - mGridView.getFirstVisiblePosition());
		return last == null
				|| last.getBottom() <= mGridView.getHeight() - mGridView.getPaddingBottom();
	}
}
