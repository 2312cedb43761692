/*
 * Builds a tag chip in code: a rounded GradientDrawable with a gray stroke, centered dark gray
 * text, and 12 dp by 6 dp padding, all scaled by screen density.
 */
package com.synolix.lfy.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 作用： TagListView 中的一个标签，圆角描边的文字
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(4 * density);
		// Casting density to int gives 0 below density 1.0, so the floor keeps the stroke at least
		// 1 px.
		background.setStroke(Math.max(1, (int) density), Color.GRAY);
		setBackground(background);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		int padH = (int) (12 * density), padV = (int) (6 * density);
		setPadding(padH, padV, padH, padV);
	}
}
