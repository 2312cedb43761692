/*
 * Posts a runnable to run on a view's next animation frame, using a method available from API 16.
 */
package com.synolix.lfy.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Helper for API 16+ animation posting.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }

}
