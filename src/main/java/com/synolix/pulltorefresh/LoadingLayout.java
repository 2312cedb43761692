/*
 * Inflates either the pull-down header or the pull-up footer, and maps the refresh State to the
 * hint text, an arrow (header only) and a progress bar. The pull container reads getContentSize to
 * learn how far the user must pull, and calls onPull and setState as the drag goes on. The
 * constructor sets RESET so the first hint is shown.
 */
package com.synolix.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 作用： 下拉刷新的头部 / 上拉加载的底部，按状态显示提示文字、箭头和进度条
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean mHeader;
	private final View mContent;
	private final View mArrow;
	private final View mProgressBar;
	private final TextView mHintView;
	/**
	 * Starting at NONE keeps the same-state check from skipping the constructor's setState(RESET).
	 */
	private State mState = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		LayoutInflater.from(context).inflate(header ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, this, true);
		if (header) {
			mContent = findViewById(R.id.pull_to_refresh_header_content);
			mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
			mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		} else {
			mContent = findViewById(R.id.pull_to_load_footer_content);
			mArrow = null;
			mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
			mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		}
		setState(State.RESET);
	}

	/** 头部显示的最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		if (mHeader) {
			((TextView) findViewById(R.id.pull_to_refresh_header_time)).setText(label);
		}
	}

	@Override
	public int getContentSize() {
		// Before the first layout the height is 0, so the measured height is used instead. The
		// container measures both layouts in its own constructor, which makes this value usable
		// early.
		return mContent.getHeight() > 0 ? mContent.getHeight() : mContent.getMeasuredHeight();
	}

	@Override
	public State getState() {
		return mState;
	}

	/** 箭头随拉动距离转向，拉够（scale >= 1）时朝上 */
	@Override
	public void onPull(float scale) {
		if (mArrow != null) {
			// Example: scale 0.5 turns the arrow 90 degrees, and any scale above 1 stays at 180.
			mArrow.setRotation(Math.min(scale, 1f) * 180f);
		}
	}

	@Override
	public void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		// The header uses INVISIBLE so the progress bar keeps its space and nothing shifts, while
		// the footer uses GONE and drops it.
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : (mHeader ? View.INVISIBLE : View.GONE));
		if (mArrow != null) {
			mArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		}
		int text;
		switch (state) {
		case RELEASE_TO_REFRESH:
			text = mHeader ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_release_label;
			break;
		case REFRESHING:
			text = mHeader ? R.string.pull_to_refresh_header_hint_loading : R.string.pull_to_refresh_footer_refreshing_label;
			break;
		case NO_MORE_DATA:
			text = R.string.pull_to_refresh_no_more_data;
			break;
		case NO_DATA:
			text = R.string.pull_to_refresh_no_data;
			break;
		// Covers every state not listed above, including RESET and PULL_TO_REFRESH, and turns the
		// arrow back to 0 degrees.
		default:
			text = mHeader ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_footer_pull_label;
			onPull(0);
			break;
		}
		mHintView.setText(text);
	}
}
