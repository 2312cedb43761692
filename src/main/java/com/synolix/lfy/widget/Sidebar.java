/*
 * Draws 27 labels, A to Z then #, in equal slices of the view's height, and turns a touch or drag
 * into a jump in the attached ListView. The touched label is compared with the String value of
 * each section from the adapter's SectionIndexer, and the list jumps to the first position of the
 * matching section. With no list, no SectionIndexer or no match, a touch only toggles the pressed
 * state.
 */
package com.synolix.lfy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 作用： 联系人列表右侧的字母条，按下或滑到某个字母时列表跳到以该字母为 header 的分组
 * （列表的 adapter 是 SectionIndexer，分组名就是 header 字母）
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		// The text fills 80% of a slice, capped at 80% of the width so the letters fit a narrow
		// bar.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline is the bottom of slice i minus half of the leftover space. With height
			// 540 and width 40, each slice is 20 px and the text is 16 px, so the baseline of "A"
			// is at 18.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setPressed(true);
			// A finger dragged above or below the bar gives an index outside the array, so it is
			// clamped to the first or last label.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			jumpTo(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void jumpTo(String letter) {
		ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; sections != null && i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				mListView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
