package com.synolix.lfy.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 返回：关闭当前界面（布局中以 android:onClick="back" 调用）
	 */
	public void back(View view) {
		finish();
	}
}
