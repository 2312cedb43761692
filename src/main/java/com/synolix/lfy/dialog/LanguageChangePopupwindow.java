/*
 * A PopupWindow that calls the callback given at construction each time dismiss is called, before
 * the popup actually hides.
 */
package com.synolix.lfy.dialog;

import android.view.View;
import android.widget.PopupWindow;

public class LanguageChangePopupwindow extends PopupWindow {
	private OnDismiss mDismiss;
	
	// 将回调传入类中，在隐藏之前通知更新
	public LanguageChangePopupwindow(View contentView, int width, int height, OnDismiss mDismiss) {
		super(contentView, width, height);		
		this.mDismiss = mDismiss;		
	}

	@Override
	public void dismiss() {
		// Runs first, so the callback sees the popup still showing.
		this.mDismiss.onDismiss();
		super.dismiss();
	}

	public interface OnDismiss{	
		public void onDismiss();	
	}
}
