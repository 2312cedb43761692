/*
 * Shows the string passed in the "translate" intent extra in a scrollable text view, with a back
 * icon that closes the screen.
 */
package com.synolix.lfy.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.lfy.R;

public class FullScrenActivity extends BaseActivity{

	private TextView mTvBig;
	private ImageView mIvBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_full_scren);
		
		String data = getIntent().getStringExtra("translate");
		mTvBig = (TextView) findViewById(R.id.tv_big);
		mTvBig.setText(data);
		// Lets long text scroll inside the view instead of being cut off.
		mTvBig.setMovementMethod(new ScrollingMovementMethod());
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FullScrenActivity.this.finish();
			}
		});
	}
}
