/*
 * Constructing the object is the whole action: it adds a stretched, full-size image as the last
 * child of the activity's decor view, and a tap on the image removes it. Nothing is kept, so each
 * construction adds another overlay.
 */
package com.synolix.lfy.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 功能引导：把引导图盖在界面上，点击后移除
 */
public class GuideViewUtil {

	public GuideViewUtil(Activity activity, int drawableId) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		final ImageView guide = new ImageView(activity);
		guide.setImageResource(drawableId);
		guide.setScaleType(ImageView.ScaleType.FIT_XY);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decor.removeView(guide);
			}
		});
		decor.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
