/*
 * Shows toast messages through one shared Toast whose custom layout holds a text view and an image
 * view. Each public method creates that Toast on first use, writes the text, hides or shows the
 * image, sets the duration and sometimes the position, then calls show. Because the instance and
 * its view are shared, a new call replaces the text of a toast still on screen. Position set by
 * one call also sticks: the centering methods leave the toast centered until a toastShort overload
 * restores the defaults recorded when the Toast was built.
 */
package com.huawei.common.utils.other;

import android.content.Context;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.common.base.R;

public class ToastUtils {

    //复用同一个Toast实例
    private static Toast toast;

    //新建Toast时的默认位置
    private static int defaultGravity;
    /**
     * Written only in getToastInstance, before anything calls setGravity, so they hold the
     * platform's default position for a fresh Toast.
     */
    private static int defaultXOffset;
    private static int defaultYOffset;

    /**
     * 短时间
     * @param context
     * @param text
     */
    public static void toastShort(Context context, String text) {
        //必须在UI主线程调用
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Off the main thread the message is dropped, not posted to the main looper;
            // toastNetworkDisable also goes through this check.
            return;
        }
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(text);
        ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

        toast.setDuration(Toast.LENGTH_SHORT);
        // Resets the position because the centering methods leave the shared Toast centered. After
        // toastCenterShort, for example, this returns the toast to the default position captured
        // at creation.
        toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);

        toast.show();
    }

    /**
     * 短时间，文本按HTML解析
     * @param context
     * @param text
     */
    public static void toastShortWithHtml(Context context, String text) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(Html.fromHtml(text));
        ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

        // No setGravity here, so the toast appears wherever the previous call placed it.
        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * 短时间
     * @param context
     * @param resId
     */
    public static void toastShort(Context context, int resId) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        // Any exception is swallowed and no toast is shown, for example when getString fails on an
        // unknown resId.
        try {
            ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast))
                    .setText(context.getResources().getString(resId));
            ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);

            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * 自定义时长
     * @param context
     * @param text
     * @param ToastSystemLength
     */
    public static void toastCustomizeTime(Context context, String text, int ToastSystemLength) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(text);
        ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

        // The value goes straight to setDuration, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG; the position is left as the previous call set it.
        toast.setDuration(ToastSystemLength);

        toast.show();
    }

    /**
     *长时间
     * @param context
     * @param text
     */
    public static void toastLong(Context context, String text) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        // Exceptions are swallowed here too, and since no gravity is set the previous position is
        // kept.
        try {
            ((TextView) toast.getView().findViewById(R.id.tvw_toast)).setText(text);
            ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * 创建Toast对象
     * @param context
     * @return
     */
    private static Toast getToastInstance(Context context) {
        // The layout must contain tvw_toast and ivw_toast, since every show method casts these to
        // TextView and ImageView.
        return getToastInstance(context, R.layout.base_v_toast);
    }

    private static Toast getToastInstance(Context context, int layoutId) {
        // Uses the application context so the static Toast does not hold on to an Activity.
        Toast toast = new Toast(context.getApplicationContext());
        // Read from the fresh Toast before any setGravity call, so these are the values toastShort
        // later restores.
        defaultGravity = toast.getGravity();
        defaultXOffset = toast.getXOffset();
        defaultYOffset = toast.getYOffset();
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(layoutId, null);
        toast.setView(view);
        return toast;
    }

    /**
     * 提示信息显示在屏幕中间
     * @param context
     * @param text
     */
    public static void toastCenterShort(Context context, String text) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(text);
        ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

        toast.setDuration(Toast.LENGTH_SHORT);
        // Centers with zero offsets; this stays on the shared Toast for later calls that set no
        // gravity.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Like the String version but keeps the spans of styled text, and it returns without showing
     * anything when called off the main thread.
     */
    public static void toastCenterShort(Context context, Spanned spanned) {
        //必须在UI主线程调用
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(spanned);
        ((ImageView) toast.getView().getRootView().findViewById(R.id.ivw_toast)).setVisibility(View.GONE);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 提示信息显示在屏幕中间，另外有图片显示
     * @param context
     * @param text
     * @param drawableId
     */
    public static void toastCenterShortWithDraw(Context context, String text, int drawableId) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(text);
        ImageView iv = toast.getView().getRootView().findViewById(R.id.ivw_toast);
        // Visibility must be set on every call because the text-only methods hide this same shared
        // ImageView.
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(drawableId);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 长时间的提醒，屏幕中间
     * @param context
     * @param text
     * @param drawableId
     */
    public static void toastCenterLongWithDraw(Context context, String text, int drawableId) {
        if (toast == null) {
            toast = getToastInstance(context);
        }
        ((TextView) toast.getView().getRootView().findViewById(R.id.tvw_toast)).setText(text);
        ImageView iv = toast.getView().getRootView().findViewById(R.id.ivw_toast);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(drawableId);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 网络提醒的统一出口
     * @param context
     */
    public static void toastNetworkDisable(Context context) {
        // Looks up the message string and routes it through toastShort(String), so it gets that
        // method's main-thread check and default position.
        toastShort(context, context.getResources().getString(R.string.netwokDisable));
    }
}
