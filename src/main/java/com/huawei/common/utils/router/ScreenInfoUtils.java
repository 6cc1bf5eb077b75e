/*
 * Reads display and navigation bar sizes for an activity. Real metrics include the system bars,
 * while plain metrics leave out the area they take, so the difference shows whether a navigation
 * bar is present. The bar height itself comes from the platform dimension resource.
 */
package com.huawei.common.utils.router;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 屏幕与导航栏尺寸
 */
public class ScreenInfoUtils {
    private ScreenInfoUtils() {
    }

    /**
     * @return the full height of the display, system bars included
     */
    public static int getRealHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * @return true when a navigation bar takes part of the display
     */
    public static boolean isNavigationBarExist(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // Either axis counts, so a bar on the side in landscape is found too. For example, real
        // height 2340 and usable height 2210 give 130 > 0.
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Gives 0 when the platform defines no such dimension. The value comes from the resource
        // alone, whether or not the bar is showing.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
