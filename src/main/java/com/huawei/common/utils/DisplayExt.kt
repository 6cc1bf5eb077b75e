package com.huawei.common.utils

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/**
 * dp / sp 换算（按系统显示密度）
 */
val Int.dp: Int
    @JvmName("intDp") get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

val Float.dp: Float
    @JvmName("floatDp") get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

val Float.sp: Float
    @JvmName("floatSp") get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

/** Same as [dp], read as a property. */
val Int.getDp: Int
    get() = this.dp

/** Same as [dp], called as a function. */
fun Int.getDp(): Int = this.dp

/** Same as [dp], called with the value as argument. */
@JvmName("dpOf")
fun getDp(value: Int): Int = value.dp

/**
 * A bottom sheet's window otherwise gets a black status bar: make it transparent.
 */
fun DialogFragment.fixStatusBarHasBlackBackground() {
    dialog?.window?.apply {
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = Color.TRANSPARENT
    }
}
