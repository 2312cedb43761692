/*
 * Acts as a splash screen when preferences hold a downloaded image path, and goes straight to
 * MainActivity when they don't. With a path, it decodes that file as the background and runs a
 * four-second countdown shown on the skip label. Either a tap on skip or the end of the countdown
 * opens MainActivity and finishes this screen.
 */
package com.synolix.lfy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 产品介绍
 */
public class ProductPresentationActivity extends BaseActivity{
	private TextView mTvSkip;
	private RelativeLayout mRlSkip;
	private TimeCount time;
	private ImageView mIvBackground;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// With no stored path there is nothing to show, so the layout is never inflated and the
		// timer never starts.
		if(HXPreferenceUtils.getInstance().getDownloadServicePath()==null){
			startActivity(new Intent(mContext,MainActivity.class));
			finish();
		}else{
			setContentView(R.layout.activity_product_presentation);
			initView();
		}
	}

	private void initView(){
		mTvSkip = (TextView) findViewById(R.id.tv_skip);
		mRlSkip = (RelativeLayout) findViewById(R.id.rl_skip);
		mIvBackground = (ImageView) findViewById(R.id.iv_background);
		Bitmap localBitmap = getLocalBitmap(HXPreferenceUtils.getInstance().getDownloadServicePath());
		mIvBackground.setImageBitmap(localBitmap);
		mRlSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first stops onFinish from opening MainActivity a second time.
				time.cancel();
				startActivity(new Intent(mContext,MainActivity.class));
				ProductPresentationActivity.this.finish();
			}
		});

		mIvBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the background only writes a log line.
				Log.i("ProductPresentationActivity", "跳转至产品详情页！");
			}
		});
		
		// The countdown lasts 4000 ms and ticks each 1000 ms.
		time= new TimeCount(4000,1000);
		time.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving by back stops the countdown, so it does not open the main screen afterwards.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	private class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			startActivity(new Intent(mContext,MainActivity.class));
			ProductPresentationActivity.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 2999 ms remaining shows 2.
			mTvSkip.setText("跳过"+millisUntilFinished/1000);
		}
	}
	
	/**
	 * Returns null when the file can't be opened, and decodeStream also gives null for data it
	 * can't decode; try-with-resources closes the stream in every case.
	 */
	public static Bitmap getLocalBitmap(String url) {
	     try (FileInputStream fis = new FileInputStream(url)) {
	          return BitmapFactory.decodeStream(fis);
	     } catch (IOException e) {
	          e.printStackTrace();
	          return null;
	     }
	}
	
}
