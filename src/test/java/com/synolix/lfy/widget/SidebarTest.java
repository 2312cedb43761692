package com.synolix.lfy.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SidebarTest {

	static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
		Indexed(Application app) {
			super(app, android.R.layout.simple_list_item_1, new String[] { "Anna", "Amy", "Chen", "Zhou", "110" });
		}

		public Object[] getSections() {
			return new String[] { "A", "C", "Z", "#" };
		}

		public int getPositionForSection(int section) {
			return new int[] { 0, 2, 3, 4 }[section];
		}

		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	@Test
	public void touchingALetterJumpsToItsSection() {
		Application app = RuntimeEnvironment.getApplication();
		final int[] selected = { -1 };
		ListView list = new ListView(app) {
			@Override
			public void setSelection(int position) {
				selected[0] = position;
			}
		};
		list.setAdapter(new Indexed(app));
		Sidebar sidebar = new Sidebar(app, null);
		sidebar.setListView(list);
		sidebar.layout(0, 0, 20, 270); // 27 个字母，每个 10 像素

		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0)); // C
		assertEquals(2, selected[0]);
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 15, 0)); // B：没有这一组
		assertEquals(2, selected[0]);
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0)); // 底部之下算 #
		assertEquals(4, selected[0]);
	}
}
