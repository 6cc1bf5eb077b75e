package com.ralmeren.mexam.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Window settings shared by the exam's centred dialogs.
 */
object DialogConfig {

    /** Part of the screen width a centred dialog takes. */
    private const val WIDTH_RATIO = 0.85f

    /**
     * Sizes the dialog window to most of the screen width, its height following the content. Call it
     * once the dialog is shown (onStart) and again after a configuration change.
     */
    fun setDialogWidth(fragment: DialogFragment) {
        val window = fragment.dialog?.window ?: return
        val width = (fragment.resources.displayMetrics.widthPixels * WIDTH_RATIO).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Clears the window's own background, so only the dialog layout shows.
     */
    fun setDialogBackground(fragment: DialogFragment) {
        fragment.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Whether back and a touch outside close the dialog.
     */
    fun setDialogCanCancel(fragment: DialogFragment, cancel: Boolean) {
        fragment.isCancelable = cancel
        fragment.dialog?.setCanceledOnTouchOutside(cancel)
    }
}
