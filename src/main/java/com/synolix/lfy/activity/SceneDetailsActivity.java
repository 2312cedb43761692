/*
 * Shows four language-pair tabs in a ViewPager: Chinese with English, Japanese, Korean and French.
 * The fragment list is fixed, and the tab header is a row of labels, each with an underline view.
 * initView reads the launch extras and shows the title. It then writes the extras back onto the
 * same intent, so later getIntent() calls see the normalized values. A page-change listener resets
 * every tab header and then highlights the one for the selected page.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.lfy.R;
import com.synolix.lfy.fragment.ChineseEnglishFragment;
import com.synolix.lfy.fragment.ChineseFrenchFragment;
import com.synolix.lfy.fragment.ChineseJapaneseTabFragment;
import com.synolix.lfy.fragment.ChineseKoreanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景详情：中英、中日、中韩、中法
 */
public class SceneDetailsActivity extends BaseActivity {
	private ImageView mIvBack;
	private ViewPager mViewPager;
	private TextView mTvChineseEnglish,mTvChineseJapanese,mTvChineseKorean,mTvChineseFrench,mTvMessageTitle;
	private View mViewChineseEnglish,mViewChineseJapanese,mViewChineseKorean,mViewChineseFrench;
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	private Intent fromWhere;
	private String from,strWords;
	/**
	 * Both are read with getIntExtra and a default of 0, so they are never null once initView has
	 * run.
	 */
	private Integer categroyId,childId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scene_details);
		initTabLine();
		initView();
	}

	private void initTabLine() {
	}

	private void initView() {
		
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mTvChineseEnglish = (TextView) findViewById(R.id.tv_chinese_english);
		mTvChineseJapanese = (TextView) findViewById(R.id.tv_chinese_japanese);
		mTvChineseKorean = (TextView) findViewById(R.id.tv_chinese_korean);
		mTvChineseFrench = (TextView) findViewById(R.id.tv_chinese_french);
		mViewChineseEnglish = findViewById(R.id.view_chinese_english);
		mViewChineseJapanese = findViewById(R.id.view_chinese_japanese);
		mViewChineseKorean = findViewById(R.id.view_chinese_korea);
		mViewChineseFrench = findViewById(R.id.view_chinese_french);
		mTvMessageTitle = (TextView) findViewById(R.id.message_title);
		fromWhere = getIntent();
		from = fromWhere.getStringExtra("from");
		categroyId = fromWhere.getIntExtra("categroyId",0);
		strWords = fromWhere.getStringExtra("strWords");
		childId = fromWhere.getIntExtra("childId",0);
		final String title = fromWhere.getStringExtra("title");
		mTvMessageTitle.setText(title);
		// Writing the values back normalizes them. An absent categroyId or childId is stored as
		// int 0, while absent strings are stored as null.
		getIntent().putExtra("from", from);
		getIntent().putExtra("categroyId", categroyId);
		getIntent().putExtra("strWords", strWords);
		getIntent().putExtra("childId", childId);
		getIntent().putExtra("title", title);
		mDatas = new ArrayList<Fragment>();
	
		
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initDatas
		ChineseEnglishFragment tab01 = new ChineseEnglishFragment();
		ChineseJapaneseTabFragment tab02 = new ChineseJapaneseTabFragment();
		ChineseKoreanFragment tab03 = new ChineseKoreanFragment();
		ChineseFrenchFragment tab04 = new ChineseFrenchFragment();
		
		
		// The order of these adds sets the page positions 0 to 3 used by the switch in
		// onPageSelected; reordering one means updating the other.
		mDatas.add(tab01);
		mDatas.add(tab02);
		mDatas.add(tab03);
		mDatas.add(tab04);
		
		// The adapter serves the prebuilt fragments by position; getCount follows mDatas, so it is
		// always 4 here.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mDatas.get(arg0);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int position) {
				// Resetting all four headers first leaves exactly one highlighted after the
				// switch.
				resetTextView();

				switch (position) {
				case 0:
					mViewChineseEnglish.setVisibility(View.VISIBLE);
					mTvChineseEnglish.setTextColor(Color.parseColor("#5E96E5"));
					break;
				case 1:
					mViewChineseJapanese.setVisibility(View.VISIBLE);
					mTvChineseJapanese.setTextColor(Color.parseColor("#5E96E5"));
					break;
				case 2:
					mViewChineseKorean.setVisibility(View.VISIBLE);
					mTvChineseKorean.setTextColor(Color.parseColor("#5E96E5"));
					break;
				case 3:
					mViewChineseFrench.setVisibility(View.VISIBLE);
					mTvChineseFrench.setTextColor(Color.parseColor("#5E96E5"));
					break;
				// Only four pages exist, so this case is never reached; if it were, all headers
				// would stay reset.
				default:
					break;
				}
			}
		});

	}

	/**
	 * Hides every underline and turns every label black, ready for onPageSelected to highlight one
	 * tab.
	 */
	protected void resetTextView() {
		mViewChineseEnglish.setVisibility(View.GONE);
		mViewChineseJapanese.setVisibility(View.GONE);
		mViewChineseKorean.setVisibility(View.GONE);
		mViewChineseFrench.setVisibility(View.GONE);
		mTvChineseEnglish.setTextColor(Color.BLACK);
		mTvChineseJapanese.setTextColor(Color.BLACK);
		mTvChineseKorean.setTextColor(Color.BLACK);
		mTvChineseFrench.setTextColor(Color.BLACK);
	}
}
