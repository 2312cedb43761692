/*
 * Places tag views left to right and starts a new row when the next tag would pass the available
 * width, with an 8 dp gap between tags and between rows. setTags rebuilds one TagView per Tag and
 * keeps a parallel Tag list whose indexes match the child indexes; removeTag relies on that match.
 * onMeasure and onLayout share the same arrange pass, so the rows they compute are identical.
 */
package com.synolix.lfy.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用： 标签流式排列，一行放不下就换行；点击标签回调 OnTagClickListener
 */
public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	/** 与 getChildAt 一一对应；自己保存一份，调用方可以边遍历自己的列表边 removeTag */
	private final List<Tag> mTags = new ArrayList<Tag>();
	private final int mSpacing;
	private OnTagClickListener mOnTagClickListener;
	/** arrange 算出的最宽一行 */
	private int mContentWidth;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setTags(List<? extends Tag> tags) {
		removeAllViews();
		mTags.clear();
		for (final Tag tag : tags) {
			final TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			tagView.setSelected(tag.isChecked());
			if (tag.getBackgroundResId() != 0) {
				tagView.setBackgroundResource(tag.getBackgroundResId());
			}
			tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
			mTags.add(tag);
			addView(tagView);
		}
	}

	public void removeTag(Tag tag) {
		// Removing the tag and the view at the same index keeps the two lists aligned; a tag that
		// is not present is ignored.
		int index = mTags.indexOf(tag);
		if (index >= 0) {
			mTags.remove(index);
			removeViewAt(index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width means the limit is never reached, so every tag stays on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = arrange(maxWidth, false);
		setMeasuredDimension(resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 按行排列子项，返回总高度；layout 为 false 时只计算 */
	private int arrange(int maxWidth, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Requiring x > 0 means a tag wider than maxWidth still goes alone on its own row
			// instead of being skipped. Example with spacing 16 and maxWidth 300, for widths 120,
			// 120, 80: x goes 0, then 136, then 272, and 272+80 > 300, so the third tag starts row
			// two.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			}
			mContentWidth = Math.max(mContentWidth, x + w);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}
