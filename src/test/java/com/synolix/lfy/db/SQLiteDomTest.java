package com.synolix.lfy.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synolix.lfy.bean.Child;
import com.synolix.lfy.bean.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDomTest {

	/** SceneFragment lists the shipped scenes; ChineseEnglishFragment pages a scene 20 rows at a time. */
	@Test
	public void scenesArePagedByTwenty() {
		SQLiteDom dom = new SQLiteDom();
		List<Child> scenes = dom.getChildByCategroyId(1);
		assertEquals(5, scenes.size());
		assertEquals("机场", scenes.get(0).getChildName());
		assertTrue(dom.getChildByCategroyId(2).isEmpty());

		Integer airport = scenes.get(0).getChildId();
		List<Words> page1 = dom.getSimilarResult(null, null, airport, 1);
		assertEquals(20, page1.size());
		assertEquals("我要办理登机手续。", page1.get(0).getChinese());
		assertEquals("I'd like to check in.", page1.get(0).getEnglish());
		List<Words> page2 = dom.getSimilarResult(null, null, airport, 2);
		assertTrue(page2.size() > 0 && page2.size() < 20);
		assertTrue(dom.getSimilarResult(null, null, airport, 3).isEmpty());
		for (Child scene : scenes) {
			assertTrue(scene.getChildName(), dom.getSimilarResult(null, null, scene.getChildId(), 2).size() > 0);
		}
	}

	/** SearchActivity: Chinese search (scene null) and English search (scene "") across all scenes. */
	@Test
	public void searchesChineseAndEnglish() {
		SQLiteDom dom = new SQLiteDom();
		List<Words> chinese = dom.getSimilarResult("怎么走", null, null, 1);
		assertEquals(3, chinese.size());
		for (Words w : chinese) {
			assertTrue(w.getChinese().contains("怎么走"));
		}
		List<Words> english = dom.getSimilarResult(null, "TAXI", "", 1);
		assertEquals(3, english.size());
		for (Words w : english) {
			assertTrue(w.getEnglish().toLowerCase().contains("taxi"));
		}
		assertTrue(dom.getSimilarResult(null, "zebra", "", 1).isEmpty());
		// a search spanning more than one page
		assertEquals(20, dom.getSimilarResult("吗", null, null, 1).size());
		assertTrue(dom.getSimilarResult("吗", null, null, 2).size() > 0);
	}
}
