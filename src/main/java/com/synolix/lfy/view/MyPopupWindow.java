/*
 * Runs the OnDismiss callback given at construction each time dismiss is called, just before the
 * window closes.
 */
package com.synolix.lfy.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 对PopupWindow增强消失功能：消失时回调 OnDismiss
 */
public class MyPopupWindow extends PopupWindow {

    public interface OnDismiss {
        void onDismiss();
    }

    private OnDismiss mDismiss;

    public MyPopupWindow(View contentView, int width, int height,
            OnDismiss mDismiss) {
        super(contentView, width, height);
        this.mDismiss = mDismiss;
    }
    
    @Override
    public void dismiss() {
        // The callback fires before super.dismiss, so a null callback throws here and the window
        // stays open.
        mDismiss.onDismiss();
        super.dismiss();
    }
}
