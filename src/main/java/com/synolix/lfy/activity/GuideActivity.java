/*
 * Shows the first-run guide as swipeable pages, one for each guide title, paired by index with the
 * guide text. The start button records in the first_pref file that the guide has been seen and
 * opens MainActivity. The guide then closes itself, so Back does not return to it.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.lfy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {
	/** 与 SplashActivity 读取的文件名一致 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		String[] titles = getResources().getStringArray(R.array.guide_titles);
		String[] texts = getResources().getStringArray(R.array.guide_texts);
		// texts must have at least as many entries as titles, or texts[i] throws.
		for (int i = 0; i < titles.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.item_guide_page, null);
			((TextView) page.findViewById(R.id.tv_guide_title)).setText(titles[i]);
			((TextView) page.findViewById(R.id.tv_guide_text)).setText(texts[i]);
			mPages.add(page);
		}
		((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view as its own key, so an identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is made once and reused; destroyItem detaches it, so it can be
				// added again later without already having a parent.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	/**
	 * 记下已看过引导页，进入主界面
	 */
	private void goHome() {
		SharedPreferences.Editor editor = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes before the next screen starts, so the flag reads false on the next launch.
		editor.commit();
		startActivity(new Intent(GuideActivity.this, MainActivity.class));
		finish();
	}
}
