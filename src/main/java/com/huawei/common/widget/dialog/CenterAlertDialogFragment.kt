/*
 * Shows an alert dialog with a message, an optional title and positive and negative buttons, sized
 * to 85% of the screen width. newInstance stores the texts and the cancel flag in the arguments
 * bundle. onCreateDialog reads them back and builds the AlertDialog, and onStart and
 * onConfigurationChanged apply the width. The click listeners are plain properties and are not
 * kept in the bundle. They must be set before the dialog is shown, and they are null on a fragment
 * recreated by the system.
 */
package com.huawei.common.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 公用alert提示框
 * 允许外部自定义显示语
 */
class CenterAlertDialogFragment : DialogFragment() {

    var positionClick: DialogInterface.OnClickListener? = null
    var negativeClick: DialogInterface.OnClickListener? = null

    private var canCancel = false
    private var title: String? = null
    private var mPositiveTitle: String? = null
    private var mNegativeTitle: String? = null
    private var message: String? = null

    override fun onStart() {
        super.onStart()
        setParams()
    }

    private fun setParams() {
        val metrics = DisplayMetrics()
        this.activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        // Example: a display 1080 pixels wide gives a dialog 918 pixels wide, and the height
        // follows the content.
        dialog?.window?.setLayout(
            (metrics.widthPixels * 0.85).toInt(), //设置宽度
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setParams()
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Once state is saved, the method returns without showing the dialog, which avoids the
        // exception show throws after onSaveInstanceState.
        if (manager.isStateSaved) return
        this.show(manager, tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            title = it.getString(TITLE)
            message = it.getString(MESSAGE)
            // Missing button titles fall back to the platform OK and Cancel strings, so a dialog
            // made by newInstance shows both buttons.
            mPositiveTitle = it.getString(POSITIVE_TITLE) ?: context?.resources?.getString(android.R.string.ok)
            mNegativeTitle = it.getString(NEGATIVE_TITLE) ?: context?.resources?.getString(android.R.string.cancel)
            canCancel = it.getBoolean(CANCEL)
        }
        // Set on the fragment as well as the builder, because DialogFragment's isCancelable
        // governs whether back press and outside taps cancel the dialog it manages.
        this.isCancelable = canCancel

        return AlertDialog.Builder(requireContext()).apply {
            setCancelable(canCancel)
            setPositiveButton(mPositiveTitle, positionClick)
            setNegativeButton(mNegativeTitle, negativeClick)
            setMessage(message)
            title?.let { setTitle(it) }
        }.create()
    }

    companion object {

        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE_TITLE = "positive_title"
        private const val NEGATIVE_TITLE = "negative_title"
        private const val CANCEL = "cancel"
        private const val ONLY_POSITIVE = "only_positive"

        /**
         * canCancel defaults to false, so the dialog cannot be dismissed by back press or outside
         * taps unless the caller asks for it.
         */
        fun newInstance(
            message: String,
            title: String? = null,
            pTitle: String? = null,
            nTitle: String? = null,
            canCancel: Boolean = false //点击返回 是否退出
        ) = CenterAlertDialogFragment().apply {
            arguments = Bundle().apply {
                putString(MESSAGE, message)
                putString(TITLE, title)
                putString(POSITIVE_TITLE, pTitle)
                putString(NEGATIVE_TITLE, nTitle)
                putBoolean(CANCEL, canCancel)
            }
        }
    }
}
