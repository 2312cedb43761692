/*
 * Shows the service agreement screen by inflating its layout on top of BaseActivity's own setup.
 */
package com.synolix.lfy.activity;

import android.os.Bundle;

import com.synolix.lfy.R;

/**
 * 服务协议（返回键在布局中调用 back）
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
	}
}
