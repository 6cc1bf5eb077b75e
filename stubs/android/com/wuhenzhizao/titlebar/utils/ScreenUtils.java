// Stand-in for the wuhenzhizao titlebar library's com.wuhenzhizao.titlebar.utils.ScreenUtils: screen size and
// dp/status-bar measures the title bar uses.
package com.wuhenzhizao.titlebar.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {
    /** {width, height} of the display in pixels. */
    public static int[] getScreenPixelSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dp2PxInt(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : dp2PxInt(context, 24);
    }
}
