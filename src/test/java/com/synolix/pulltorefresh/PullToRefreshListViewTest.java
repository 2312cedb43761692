/*
 * Drives a 480×800 PullToRefreshListView with synthetic drags and counts its pull-down and pull-up
 * callbacks. A short upward drag must fire no load and leave the view unscrolled. A long downward
 * drag fires one refresh. The screen's completion calls, ending with no more data and no data,
 * must then make the footer show the no-data text.
 */
package com.synolix.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.synolix.lfy.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	/** 按收藏列表 / 短语列表的用法（分页和“没有更多数据”：PhraseBookTest） */
	@Test
	public void shortDragLoadsNothingAndEmptyReloadShowsNoData() {
		Application app = RuntimeEnvironment.getApplication();
		PullToRefreshListView ptr = new PullToRefreshListView(app, null);
		// With pull load on and scroll load off, loading more can only come from pulling past the
		// list's end.
		ptr.setPullLoadEnabled(true);
		ptr.setScrollLoadEnabled(false);
		// Slot 0 counts pull-down refreshes and slot 1 counts pull-up loads.
		final int[] downsUps = new int[2];
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downsUps[0]++;
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				downsUps[1]++;
			}
		});
		// Measuring and laying out first gives the header and footer their sizes, which the drag
		// handling needs.
		ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 480, 800);

		// A 20 px upward drag, from y 400 to 380, is too short to start a load.
		TestSupport.drag(ptr, 400, 380);
		assertEquals(0, downsUps[1]);
		assertEquals(0, ptr.getScrollY());

		// 下拉刷新得到空列表：暂无数据
		TestSupport.drag(ptr, 100, 400);
		assertEquals(1, downsUps[0]);
		// 屏幕收到一页数据后的调用顺序
		ptr.onPullDownRefreshComplete();
		// Both completions run before the data flags are set, in the order the screens use.
		ptr.onPullUpRefreshComplete();
		ptr.setHasMoreData(false);
		ptr.setHasData(false);
		// Idling the main looper runs the posted UI updates, so the footer text has changed before
		// it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(app.getString(R.string.pull_to_refresh_no_data), TestSupport.text(ptr, R.id.pull_to_load_footer_hint_textview));
	}
}
