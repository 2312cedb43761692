/*
 * Hosts four fragments for the bottom tabs and switches between them by hiding and showing rather
 * than replacing, so each fragment keeps its state. fragments and mTabs share indices, and
 * currentTabIndex holds the index of the visible tab.
 */
package com.synolix.lfy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.synolix.lfy.R;
import com.synolix.lfy.fragment.ConversationModeFragment;
import com.synolix.lfy.fragment.InterpretFragment;
import com.synolix.lfy.fragment.MeFragment;
import com.synolix.lfy.fragment.SceneFragment;

/**
 * 主界面：底部标签切换各页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private Fragment[] fragments;
	private TextView[] mTabs;
	/**
	 * 当前显示的标签，-1 表示还未显示
	 */
	private int currentTabIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order must match mTabs below: fragment i belongs to tab i.
		fragments = new Fragment[] { new InterpretFragment(), new ConversationModeFragment(), new SceneFragment(), new MeFragment() };
		mTabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_interpret),
				(TextView) findViewById(R.id.tv_tab_conversation),
				(TextView) findViewById(R.id.tv_tab_scene), (TextView) findViewById(R.id.tv_tab_me) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		// The first tab is shown on start.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			// The clicked view is matched to a tab by identity.
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * 隐藏当前页，显示第 index 页（第一次显示时才添加）
	 */
	private void showTab(int index) {
		// Tapping the tab already shown does nothing.
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// On the first call there is nothing to hide.
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
			mTabs[currentTabIndex].setSelected(false);
		}
		// A fragment is added only once; later switches just show it.
		if (!fragments[index].isAdded()) {
			trx.add(R.id.fl_main_container, fragments[index]);
		}
		trx.show(fragments[index]).commit();
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}
}
