/*
 * Robolectric tests of the scene list on the main screen, a scene's phrase list and the phrase
 * search, each run against the stub server started before every test. openScene builds a scene
 * screen with the extras that a scene row sends. footer reads the pull-to-load hint, so the paging
 * tests can tell whether the list has reached its end. The tests drive real clicks, touches and
 * pulls. They then check list rows, toasts, started intents, the clipboard, written audio and log
 * output.
 */
package com.synolix.lfy.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.fragment.SceneFragment;
import com.synolix.lfy.tagview.widget.TagListView;
import com.synolix.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.pull;
import static com.synolix.lfy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scenes tab, a scene's phrases, phrase search. */
@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {

	/**
	 * Runs before each test so that every screen below has a stub server to talk to.
	 */
	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Builds the scene screen through its whole lifecycle. childId picks the scene, and the scene
	 * tab sends a row's position plus one as childId. title becomes the header text. from and
	 * categroyId are fixed to detail and 1.
	 */
	private static SceneDetailsActivity openScene(int childId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneDetailsActivity.class)
				.putExtra("childId", childId).putExtra("from", "detail").putExtra("categroyId", 1).putExtra("title", title);
		return Robolectric.buildActivity(SceneDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Text of the pull-to-load footer hint, which the tests compare with the no-more-data string
	 * and the pull label.
	 */
	private static String footer(PullToRefreshListView ptr) {
		return text(ptr, R.id.pull_to_load_footer_hint_textview);
	}

	/**
	 * Opens the scene tab and checks the five rows' names and pictures in order. It then checks
	 * the toast from touching the download area and the intents of two rows. Last, it checks that
	 * rebuilding the tab's view does not add the rows a second time.
	 */
	@Test
	public void sceneTabListsScenesWithPicturesAndOpensOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_scene).performClick();
		// Runs whatever the tab click left queued on the main looper, so the list's child views
		// exist before they are counted.
		ShadowLooper.idleMainLooper();
		ListView scenes = (ListView) main.findViewById(R.id.lv_have_downloaded);
		String[] names = { "机场", "酒店", "餐厅", "购物", "交通" };
		int[] pictures = { R.drawable.scene_01, R.drawable.scene_02, R.drawable.scene_03, R.drawable.scene_04, R.drawable.scene_05 };
		assertEquals(names.length, scenes.getChildCount());
		for (int i = 0; i < names.length; i++) {
			View row = scenes.getChildAt(i);
			assertEquals(names[i], text(row, R.id.tv_text));
			// Compares the resource each row's icon drawable was created from, so the pictures
			// must come in the same order as the names.
			assertEquals(pictures[i], shadowOf(((ImageView) row.findViewById(R.id.iv_ico)).getDrawable()).getCreatedFromResId());
		}
		// Only an ACTION_DOWN at (10, 10) is sent, with no ACTION_UP and no click, so the toast
		// checked next must come from the touch alone.
		main.findViewById(R.id.rl_download_Ibtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("已下载", ShadowToast.getTextOfLatestToast());
		// Rows 0 and 3 are clicked in turn. Each click must start SceneDetailsActivity with
		// childId equal to the position plus one (1 and 4) and with the row's name as title.
		for (int i : new int[] { 0, 3 }) {
			scenes.getChildAt(i).performClick();
			// getNextStartedActivity takes the recorded intent off Robolectric's queue, so each
			// pass of the loop reads the intent of its own click.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(SceneDetailsActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("childId", 0));
			assertEquals(names[i], intent.getStringExtra("title"));
		}
		// the tab's view made again (detached and attached): the same scenes, once each
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment scene = null;
		// Picks the SceneFragment among the manager's fragments; if there were several, the last
		// one would be used.
		for (Fragment f : fm.getFragments()) {
			if (f instanceof SceneFragment) {
				scene = f;
			}
		}
		// Detaching and then attaching destroys and recreates the fragment's view.
		// executePendingTransactions runs each commit at once, so the attach finds a fragment that
		// is already detached.
		fm.beginTransaction().detach(scene).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(scene).commit();
		fm.executePendingTransactions();
		// The adapter count is checked rather than the visible children, so a second copy of the
		// scenes appended on recreation would fail the test.
		assertEquals(names.length, ((ListView) main.findViewById(R.id.lv_have_downloaded)).getAdapter().getCount());
	}

	/** Scene 1 has 26 phrases, scene 4 has 24: one part page each, then no more; pull down reloads page 1. */
	@Test
	public void phrasesPageByTwentyUntilNoMoreData() {
		// Footer text that must show once the last page is in; it is checked after the second
		// upward pull.
		String noMore = RuntimeEnvironment.getApplication().getString(R.string.pull_to_refresh_no_more_data);
		// Each pair is a scene id and its total phrase count. 26 splits into pages of 20 and 6,
		// and 24 into 20 and 4, so both scenes end after one more page.
		int[][] scenes = { { 1, 26 }, { 4, 24 } };
		for (int[] scene : scenes) {
			SceneDetailsActivity details = openScene(scene[0], "场景" + scene[0]);
			assertEquals("场景" + scene[0], ((TextView) details.findViewById(R.id.message_title)).getText().toString());
			PullToRefreshListView ptr = (PullToRefreshListView) details.findViewById(R.id.lv_chinese_english);
			ListView list = ptr.getRefreshableView();
			// Opening the screen loads only the first page of 20.
			assertEquals(20, list.getCount());
			// Kept so the later reload can be checked to start again with the same first phrase.
			String first = text(list.getChildAt(0), R.id.tv_text);

			// The true pull loads the next page, which takes the count from 20 to the scene's
			// total.
			pull(ptr, true);
			assertEquals(scene[1], list.getCount());
			List<Object> seen = new ArrayList<Object>();
			for (int i = 0; i < list.getCount(); i++) {
				// Rows are maps whose text entry holds the phrase. A phrase seen twice would mean
				// a page was appended twice or overlapped another.
				Object phrase = ((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("text");
				assertFalse("twice: " + phrase, seen.contains(phrase));
				seen.add(phrase);
			}
			// A further pull finds no more data: the count stays the same and the footer switches
			// to the no-more-data text. A third pull must not change the count either.
			pull(ptr, true);
			assertEquals(scene[1], list.getCount());
			assertEquals(noMore, footer(ptr));
			pull(ptr, true);
			assertEquals(scene[1], list.getCount());

			// Pulling the other way reloads page one only and drops the extra rows. The footer
			// must also leave the no-more-data state, so paging can start again.
			pull(ptr, false);
			assertEquals(20, list.getCount());
			assertEquals(first, text(list.getChildAt(0), R.id.tv_text));
			assertFalse(noMore.equals(footer(ptr)));
		}
	}

	/**
	 * Opens scene 4's first row and tries its buttons in turn: speak, copy, full screen and
	 * forward. It then steps through the pager's language pages.
	 */
	@Test
	public void rowSpeaksCopiesForwardsAndShowsFullScreen() throws Exception {
		// Logs out first if a login is left over, so that forward below has to ask for one.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			DemoHXSDKHelper.getInstance().logout(true, null);
		}
		SceneDetailsActivity details = openScene(4, "购物");
		ListView list = ((PullToRefreshListView) details.findViewById(R.id.lv_chinese_english)).getRefreshableView();
		// Clicking the first row opens it. Idling the looper lays out its buttons and translation
		// before the row is read again.
		list.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(0);
		assertTrue(row.findViewById(R.id.ibtn_copy).isShown());
		// Chinese phrase and English translation expected in scene 4's first row.
		String zh = "这个多少钱？", en = "How much is this?";
		assertEquals(en, text(row, R.id.tv_translation));

		// A one-element array lets the anonymous listener add to a count the test can read; any
		// written audio byte counts as playback.
		final int[] played = new int[1];
		ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played[0] += data.length;
			}
		};
		// The listener is registered through a static method, so the finally block removes it and
		// it does not reach later tests.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			row.findViewById(R.id.ibtn_player_translation).performClick();
			// The test polls rather than asserting at once, because audio may be written after the
			// click returns.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return played[0] > 0;
				}
			});
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}

		row.findViewById(R.id.ibtn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the Chinese phrase and its translation on the clipboard, joined by one
		// newline.
		assertEquals(zh + "\n" + en, clip.getText().toString());

		row.findViewById(R.id.ibtn_full_screen).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(FullScrenActivity.class.getName(), intent.getComponent().getClassName());
		// The full-screen activity gets the translation under the extra translate.
		assertEquals(en, intent.getStringExtra("translate"));

		// logged out, forward asks for a login (logged in: ChatScreensTest)
		row.findViewById(R.id.ibtn_transpond).performClick();
		intent = shadowOf(details).getNextStartedActivity();
		assertEquals(LfyLoginActivity.class.getName(), intent.getComponent().getClassName());

		// the tabs follow the pages
		ViewPager pager = (ViewPager) details.findViewById(R.id.id_viewpager);
		// Indicator views of the four language tabs, in page order; only the indicator of the
		// current page may be visible.
		int[] lines = { R.id.view_chinese_english, R.id.view_chinese_japanese, R.id.view_chinese_korea, R.id.view_chinese_french };
		// Pages are visited as 1, 2, 3 and back to 0, so every indicator is seen both shown and
		// hidden.
		for (int page : new int[] { 1, 2, 3, 0 }) {
			pager.setCurrentItem(page);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < lines.length; i++) {
				assertEquals(i == page, details.findViewById(lines[i]).getVisibility() == View.VISIBLE);
			}
		}
	}

	/**
	 * With a disconnected Wi-Fi network set as active, each pull must give up at once. It must
	 * show the network toast, leave the 20 rows as they are, scroll back to 0 and reset the footer
	 * to its pull label.
	 */
	@Test
	public void withoutNetworkEachPullToastsAndCompletes() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info object exists but is created disconnected in both its detailed and
		// plain state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		SceneDetailsActivity details = openScene(2, "酒店");
		PullToRefreshListView ptr = (PullToRefreshListView) details.findViewById(R.id.lv_chinese_english);
		String pullLabel = details.getString(R.string.pull_to_refresh_footer_pull_label);
		// Both directions are tried, downward first. The toast is reset each time, so a toast left
		// by the previous pull cannot pass the check.
		for (boolean up : new boolean[] { false, true }) {
			ShadowToast.reset();
			pull(ptr, up);
			assertEquals(details.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
			assertEquals(20, ptr.getRefreshableView().getCount());
			assertEquals(0, ptr.getScrollY());
			assertEquals(pullLabel, footer(ptr));
		}
	}

	/**
	 * Checks the search screen: three tags, a tag tap toasting its text and an empty search being
	 * refused. It then counts matches for Chinese and English queries through the log, and checks
	 * that cancel on a fresh screen leaves no tags.
	 */
	@Test
	public void searchShowsTagsAndFindsChineseAndEnglish() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		TagListView tags = (TagListView) search.findViewById(R.id.tagview);
		// The stub data gives three tags; tapping the third one toasts its text.
		assertEquals(3, tags.getChildCount());
		tags.getChildAt(2).performClick();
		assertEquals("怎么走", ShadowToast.getTextOfLatestToast());

		EditText query = (EditText) search.findViewById(R.id.edt_search);
		// Searching with an empty box is refused by a toast and leaves the tags shown.
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
		assertTrue(tags.isShown());

		// 中文查中文列，英文（去掉首尾空格、不分大小写）查英文列，汉字夹字母按中文查
		String[][] cases = { { "怎么走", "超市怎么走？", "3" }, { " Taxi ", "请帮我叫一辆出租车。", "3" },
				{ "打车", "我想打车去机场。", "2" }, { "taxi打车", null, "0" } };
		// Each case holds a query, the first match expected (null when none) and the number of
		// matches. The matches are read from the log, where the search writes one entry per match
		// under a fixed tag, so the log is cleared before each query.
		for (String[] c : cases) {
			ShadowLog.clear();
			query.setText(c[0]);
			search.findViewById(R.id.btn_search).performClick();
			List<ShadowLog.LogItem> found = ShadowLog.getLogsForTag("caijiajun");
			// The query is used as the assertion message, so a failure names its case.
			assertEquals(c[0], Integer.parseInt(c[2]), found.size());
			if (c[1] != null) {
				assertEquals(c[1], found.get(0).msg);
			}
		}
		// Once a search has shown results, the tags are hidden.
		assertFalse(tags.isShown());

		// A fresh search screen, on which cancel must leave no tag.
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.tv_search_cancel).performClick();
		assertEquals(0, ((TagListView) search.findViewById(R.id.tagview)).getChildCount());
	}
}
