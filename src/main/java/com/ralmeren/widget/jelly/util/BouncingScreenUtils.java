/*
 * Reads the pixel height of the default display through the window service, for callers that need
 * the screen height in pixels.
 */
package com.ralmeren.widget.jelly.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BouncingScreenUtils {

    /**
     * 获得屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills the new DisplayMetrics in place, so heightPixels can only be read after
        // this call.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
