/*
 * Supplies a ListView as the pull-to-refresh child and tells the base class when a pull may start.
 * Pull-down is allowed when the first row lies fully below the top padding, and pull-up when the
 * last row lies fully above the bottom padding. Both are allowed when the list has no rows. The
 * view also listens to its own list's scrolling so that it can call onScrolledToEnd.
 */
package com.synolix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 作用： 可下拉刷新、上拉加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Without this registration onScrollStateChanged never runs, so scrolling to the end would
		// not trigger onScrolledToEnd.
		listView.setOnScrollListener(this);
		return listView;
	}

	/** 第一项完整可见（或没有数据）时可以下拉 */
	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
	}

	/** 最后一项完整可见（或没有数据）时可以上拉 */
	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = listView.getLastVisiblePosition();
		// getChildAt counts only on-screen children, so the adapter position is shifted by the
		// first visible one: first 10 and last 17 give child 7.
		View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
		return last == listView.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checks only once scrolling comes to rest, not on every frame, and rechecks that the last
		// row is fully shown.
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			onScrolledToEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
