package com.veldetor.yyl.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.veldetor.yyl.refreshview.ILoadingLayout.State;

/**
 * Pull-to-refresh around a ListView. With scroll loading on, the list ends in a footer row that
 * loads more when a scroll stops at the end, until setHasMoreData(false).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private ListView mListView;
	private LoadingLayout mLoadMoreFooterLayout;
	private AbsListView.OnScrollListener mScrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		mListView = new InternalListView(context);
		return mListView;
	}

	/** Receives the list's scroll events besides the scroll loading. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (mLoadMoreFooterLayout == null) {
				mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
				mListView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
			mLoadMoreFooterLayout.show(true);
		} else if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.show(false);
		}
	}

	/** false: the footers say there is nothing more and loading more stops; true: it resumes. */
	public void setHasMoreData(boolean hasMoreData) {
		if (mLoadMoreFooterLayout != null) {
			if (!hasMoreData) {
				mLoadMoreFooterLayout.setState(State.NO_MORE_DATA);
			} else if (mLoadMoreFooterLayout.getState() == State.NO_MORE_DATA) {
				mLoadMoreFooterLayout.setState(State.RESET);
			}
		}
		setFooterHasMoreData(hasMoreData);
	}

	@Override
	protected boolean hasMoreData() {
		if (mLoadMoreFooterLayout != null
				&& mLoadMoreFooterLayout.getState() == State.NO_MORE_DATA) {
			return false;
		}
		return super.hasMoreData();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooterLayout != null
				&& mLoadMoreFooterLayout.getState() == State.REFRESHING) {
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mListView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mListView.getChildAt(0);
		return first == null || first.getTop() >= mListView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = adapter.getCount() - 1;
		if (mListView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View last = mListView.getChildAt(lastPosition - mListView.getFirstVisiblePosition());
		return last == null
				|| last.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && hasMoreData() && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() >= mListView.getAdapter().getCount() - 1) {
			startLoading();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * The list itself: a scroll listener set on it directly (as some screens do) is kept beside
	 * the scroll loading instead of replacing it.
	 */
	private class InternalListView extends ListView {

		InternalListView(Context context) {
			super(context);
			super.setOnScrollListener(PullToRefreshListView.this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener listener) {
			mScrollListener = listener;
		}
	}
}
