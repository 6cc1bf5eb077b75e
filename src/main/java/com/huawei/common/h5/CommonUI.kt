/*
 * Turns a JS bridge response into a native UI effect by its action: a full-screen image viewer or
 * a centered short toast, each after parsing the parameters into a typed object; unknown actions,
 * null responses or unparseable parameters do nothing.
 */
package com.huawei.common.h5

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.huawei.common.h5.data.JSFullImages
import com.huawei.common.h5.data.JSToast
import com.huawei.common.widget.image.DragToFinishFullImageActivity
import com.huawei.common.utils.other.ToastUtils

object CommonUI {
    /**
     * Holds the same action strings that dispatchCommonUI matches.
     */
    val actions = arrayListOf("showToast","showFullImage")

    fun dispatchCommonUI(context: Context, response: JSResponse?) {
        when (response?.action) {
            "showFullImage" -> {
                // The image viewer opens only from an Activity context; other contexts are
                // ignored.
                if(context is Activity)  {
                    JSFullImages.parseObject(response?.parameters?.toString())?.let {
                        // A missing index falls back to 0, the first image.
                        DragToFinishFullImageActivity.showFullImage(
                            context, it.images, it.index ?: 0, false
                        )
                    }
                }
            }
            "showToast" -> {
                JSToast.parseObject(response?.parameters?.toString())?.let {
                    // The toast shows only for a FragmentActivity and is posted to the UI thread,
                    // so dispatching from a background thread still displays it.
                    if (context is FragmentActivity) {
                        context.runOnUiThread {
                            ToastUtils.toastCenterShort(context, it.toast)
                        }
                    }
                }
            }
        }
    }
}
