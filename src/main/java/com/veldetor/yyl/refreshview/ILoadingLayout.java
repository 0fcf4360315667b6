/*
 * Contract for a pull-to-refresh loading view that takes pull progress as a scale, reports its
 * content size and moves through the State values.
 */
package com.veldetor.yyl.refreshview;

public interface ILoadingLayout {

	public void onPull(float scale);

	public void setState(State state);

	public State getState();

	public int getContentSize();

	public enum State {
		NONE,
		RESET,
		PULL_TO_REFRESH,
		RELEASE_TO_REFRESH,
		REFRESHING,
		@Deprecated
		LOADING, NO_MORE_DATA
	}

}
