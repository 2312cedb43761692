/*
 * Measures and lays out a three-tag TagListView at two widths to check how it wraps. At 2000 px
 * all three tags share one row. At just over the first tag's width no second tag fits beside it,
 * so the view grows past two row heights.
 */
package com.synolix.lfy.tagview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagListViewTest {

	@Test
	public void tagsWrapIntoRows() {
		TagListView view = new TagListView(RuntimeEnvironment.getApplication(), null);
		final List<Tag> tags = new ArrayList<Tag>();
		for (String title : new String[] { "饭店", "打车", "怎么走" }) {
			// Using tags.size() as the id numbers the tags 0, 1 and 2.
			tags.add(new Tag(tags.size(), title));
		}
		view.setTags(tags);
		int wide = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
		// An UNSPECIFIED height lets the view report the height its rows need.
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(wide, any);
		int oneRow = view.getMeasuredHeight();
		view.layout(0, 0, 2000, oneRow);
		assertEquals(view.getChildAt(0).getTop(), view.getChildAt(2).getTop());
		// One pixel more than the first tag's width leaves no room for a second tag in the same
		// row.
		int narrow = view.getChildAt(0).getMeasuredWidth() + 1;
		view.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY), any);
		view.layout(0, 0, narrow, view.getMeasuredHeight());
		// Three rows stacked make the view taller than twice the one-row height measured at 2000
		// px.
		assertTrue(view.getMeasuredHeight() > 2 * oneRow);
		assertTrue(view.getChildAt(2).getTop() > view.getChildAt(1).getTop());
	}
}
