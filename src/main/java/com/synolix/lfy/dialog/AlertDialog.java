/*
 * Activity styled as a prompt that shows the "msg" intent extra in its text view.
 */
package com.synolix.lfy.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.synolix.lfy.R;
import com.synolix.lfy.activity.BaseActivity;

/**
 * 以界面形式显示的提示框：显示 msg，确定按钮（布局中调用 back）关闭
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		((TextView) findViewById(R.id.tv_alert_msg)).setText(getIntent().getStringExtra("msg"));
	}
}
