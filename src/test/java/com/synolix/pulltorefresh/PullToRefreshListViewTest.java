package com.synolix.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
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
	private Application app;
	private PullToRefreshListView ptr;
	private int downs, ups;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ptr = new PullToRefreshListView(app, null);
		ptr.setPullLoadEnabled(true);
		ptr.setScrollLoadEnabled(false);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				downs++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ups++;
			}
		});
		ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 480, 800);
	}

	private void drag(float fromY, float toY) {
		float[] ys = { fromY, fromY + (toY - fromY) / 5, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0));
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** 屏幕收到一页数据后的调用顺序 */
	private void complete(boolean hasMoreData, boolean hasData) {
		ptr.onPullDownRefreshComplete();
		ptr.onPullUpRefreshComplete();
		ptr.setHasMoreData(hasMoreData);
		ptr.setHasData(hasData);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void footerShows(int string) {
		TextView hint = (TextView) ptr.findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals(app.getString(string), hint.getText().toString());
	}

	/** 按收藏列表 / 短语列表的用法 */
	@Test
	public void pullUpLoadsUntilNoMoreDataAndPullDownRestoresIt() {
		drag(400, 380);
		assertEquals(0, ups);
		assertEquals(0, ptr.getScrollY());

		drag(400, 100);
		assertEquals(1, ups);
		footerShows(R.string.pull_to_refresh_footer_refreshing_label);

		// 不满一页：没有更多数据
		complete(false, true);
		assertEquals(0, ptr.getScrollY());
		footerShows(R.string.pull_to_refresh_no_more_data);
		drag(400, 100);
		assertEquals(1, ups);
		footerShows(R.string.pull_to_refresh_no_more_data);

		// 下拉刷新得到空列表：暂无数据
		drag(100, 400);
		assertEquals(1, downs);
		complete(false, false);
		footerShows(R.string.pull_to_refresh_no_data);

		// 再次下拉得到整页数据：又可以上拉加载
		drag(100, 400);
		assertEquals(2, downs);
		complete(true, true);
		footerShows(R.string.pull_to_refresh_footer_pull_label);
		drag(400, 100);
		assertEquals(2, ups);
	}
}
