/*
 * Contract for a pull-to-refresh header or footer: it reports its content size, receives pull
 * progress through onPull, and holds a State.
 */
package com.synolix.pulltorefresh;

/**
 * 
 * 作用： 下拉刷新/加载更多的加载布局
 *
 */
public interface ILoadingLayout {

	public static enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA, NO_DATA
	}

	int getContentSize();

	public State getState();

	public void onPull(float scale);

	public void setState(State state);

}
