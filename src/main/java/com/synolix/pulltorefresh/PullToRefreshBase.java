/*
 * Vertical container that stacks a header LoadingLayout, the subclass's content view and a footer
 * LoadingLayout, hiding both loading layouts with negative padding equal to their measured
 * heights. A drag that starts where the subclass reports top or bottom is applied to scrollY at
 * half the finger distance; negative scrollY shows the header, positive shows the footer. On
 * release a fully pulled layout enters REFRESHING, parks in view and notifies the listener;
 * otherwise the view animates back to 0. The complete methods reset the state and scroll back.
 */
package com.synolix.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.synolix.pulltorefresh.ILoadingLayout.State;

/**
 * 作用： 下拉刷新、上拉加载更多的容器。头部和底部用负的内边距藏在可见区域之外，拉动时整体 scrollTo 把它们拉出来。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动的距离与布局移动距离之比 */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 150;

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mIsBeingDragged;
	/**
	 * This is reset on every applied move, so pull gets the distance since the previous event, not
	 * since the touch went down.
	 */
	private float mLastMotionY;
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The loading layouts are measured here with no constraints, so the padding and
		// getContentSize have real heights before the first layout pass.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderLayout.measure(unspecified, unspecified);
		mFooterLayout.measure(unspecified, unspecified);
		setPadding(0, -mHeaderLayout.getMeasuredHeight(), 0, -mFooterLayout.getMeasuredHeight());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	/** 是否可以上拉加载更多 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 是否在滚动到底部时自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(restingScrollY());
		}
	}

	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mFooterLayout.setState(State.RESET);
			smoothScrollTo(restingScrollY());
		}
	}

	/** 没有更多数据时底部显示“没有更多数据了”，上拉不再加载 */
	public void setHasMoreData(boolean hasMoreData) {
		// Passing true only clears NO_MORE_DATA or NO_DATA; a footer that is idle or loading is
		// left as it is.
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (!hasMoreData()) {
			mFooterLayout.setState(State.RESET);
		}
	}

	/** 完全没有数据时底部显示“暂无数据”，上拉不再加载 */
	public void setHasData(boolean hasData) {
		if (!hasData) {
			mFooterLayout.setState(State.NO_DATA);
		} else if (mFooterLayout.getState() == State.NO_DATA) {
			mFooterLayout.setState(State.RESET);
		}
	}

	protected boolean hasMoreData() {
		State state = mFooterLayout.getState();
		return state != State.NO_MORE_DATA && state != State.NO_DATA;
	}

	private boolean isPullRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING;
	}

	private boolean isPullLoading() {
		return mFooterLayout.getState() == State.REFRESHING;
	}

	/** 列表滚动停在底部时调用：开启了滚动加载就开始加载 */
	protected void onScrolledToEnd() {
		if (mScrollLoadEnabled && hasMoreData() && !isPullLoading() && !isPullRefreshing()) {
			startLoading();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			// The start point moves to where the slop was crossed, so the first pull does not jump
			// by the slop distance.
			if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop && canPull(deltaY)) {
				mLastMotionY = ev.getY();
				mIsBeingDragged = true;
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			if (!mIsBeingDragged) {
				if (Math.abs(deltaY) <= mTouchSlop || !canPull(deltaY)) {
					return true;
				}
				mIsBeingDragged = true;
			}
			mLastMotionY = ev.getY();
			// FRICTION halves the movement: a 60 px finger move scrolls the layout 30 px.
			pull(deltaY / FRICTION);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				release();
			}
			return true;
		default:
			return true;
		}
	}

	/** deltaY > 0 为手指向下 */
	private boolean canPull(float deltaY) {
		// Once the header or footer is partly showing, movement in either direction is allowed, so
		// the user can push it back.
		if (getScrollY() != 0) {
			return true;
		}
		if (deltaY > 0) {
			return !isPullLoading() && isReadyForPullDown();
		}
		return mPullLoadEnabled && !isPullRefreshing() && isReadyForPullUp();
	}

	private void pull(float distance) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		int old = getScrollY();
		// scrollY moves opposite to the finger: moving the finger down makes scrollY negative and
		// reveals the header above the content.
		int y = old - Math.round(distance);
		// 推回原位就停在原位，不越到另一侧
		if ((old < 0 && y > 0) || (old > 0 && y < 0) || (old == 0 && !canPull(distance))) {
			y = 0;
		}
		scrollTo(0, y);
		if (!isPullRefreshing()) {
			// Example: with a 120 px header, scrollY -90 gives scale 0.75 and PULL_TO_REFRESH; at
			// -120 or further the scale reaches 1 and the state becomes RELEASE_TO_REFRESH.
			float scale = y < 0 ? -y / (float) mHeaderLayout.getContentSize() : 0;
			mHeaderLayout.onPull(scale);
			mHeaderLayout.setState(scale >= 1 ? State.RELEASE_TO_REFRESH : y < 0 ? State.PULL_TO_REFRESH : State.RESET);
		}
		// The footer is not changed while it is loading or showing an end-of-data state, so those
		// messages stay on screen during drags.
		if (!isPullLoading() && hasMoreData()) {
			mFooterLayout.setState(y > 0 && y >= mFooterLayout.getContentSize() ? State.RELEASE_TO_REFRESH
					: y > 0 ? State.PULL_TO_REFRESH : State.RESET);
		}
	}

	private void release() {
		int y = getScrollY();
		// A refresh starts only if the header was pulled to its full height; a shorter pull falls
		// through and springs back.
		if (y < 0 && mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
			mHeaderLayout.setState(State.REFRESHING);
			smoothScrollTo(restingScrollY());
			if (mRefreshListener != null) {
				mRefreshListener.onPullDownToRefresh(this);
			}
		} else if (y > 0 && mFooterLayout.getState() == State.RELEASE_TO_REFRESH) {
			startLoading();
		} else {
			if (mHeaderLayout.getState() == State.PULL_TO_REFRESH) {
				mHeaderLayout.setState(State.RESET);
			}
			if (mFooterLayout.getState() == State.PULL_TO_REFRESH) {
				mFooterLayout.setState(State.RESET);
			}
			smoothScrollTo(restingScrollY());
		}
	}

	private void startLoading() {
		mFooterLayout.setState(State.REFRESHING);
		smoothScrollTo(restingScrollY());
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** 刷新中停在露出头部处，加载中停在露出底部处，否则回到原位 */
	private int restingScrollY() {
		// The result comes from the current states, so callers set the new state first: after
		// REFRESHING on a 120 px header this returns -120.
		if (isPullRefreshing()) {
			return -mHeaderLayout.getContentSize();
		}
		return isPullLoading() ? mFooterLayout.getContentSize() : 0;
	}

	/**
	 * Any running animation is cancelled first so two animators never drive scrollY at once; pull
	 * cancels it too, so a new drag stops a spring-back.
	 */
	private void smoothScrollTo(int y) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}
}
