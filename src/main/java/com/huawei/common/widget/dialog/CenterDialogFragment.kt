/*
 * Shows a centred modal dialog whose message, title, button labels and flags travel in the
 * fragment arguments. onCreate reads them back, and onViewCreated applies them to the inflated
 * layout. Button taps go through internal listeners that dismiss first and then forward to the
 * caller's positiveClick or negativeClick, and every dismissal then runs onDismissListener. The
 * click handlers, onDismissListener and lifeCycle are plain fields rather than arguments, so they
 * are set on the instance itself. The window width is reset to three quarters of the display width
 * on start and on each configuration change.
 */
package com.huawei.common.widget.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.huawei.common.base.R
import com.huawei.common.utils.getDp

/**
 * 类说明：中间弹出框
 *
 */
class CenterDialogFragment : DialogFragment() {
    /**
     * Filled from the arguments in onCreate; setPositive and setNegative can later overwrite the
     * two button labels.
     */
    private var title: String? = null
    private var message: CharSequence? = null
    private var mPositiveTitle: String? = null
    private var mNegativeTitle: String? = null

    // 默认点击外部不能取消
    private var canCancel = false
    private var onlyPositive = false
    var positiveClick: View.OnClickListener? = null
        /**
         * The renamed setter avoids a JVM signature clash with the explicit setPositiveClick
         * function below, which does the same assignment.
         */
        @JvmName("positiveClickProperty") set
    var negativeClick: View.OnClickListener? = null
        @JvmName("negativeClickProperty") set

    fun setPositiveClick(click: View.OnClickListener?) { positiveClick = click }

    fun setNegativeClick(click: View.OnClickListener?) { negativeClick = click }
    /**
     * Runs from onDismiss, so it fires whether the dialog closed through a button, the close icon
     * or a cancel.
     */
    var onDismissListener: (() -> Unit)? = null
    private var showClose = false
    private var hideTitleLine = false
    var lifeCycle: LifeCycle? = null
        @JvmName("lifeCycleProperty") set

    fun setLifeCycle(lifeCycle: LifeCycle?) { this.lifeCycle = lifeCycle }

    /**
     * onViewInit receives the root view only after every set-up step in onViewCreated, so an
     * implementation can further adjust the already configured views.
     */
    interface LifeCycle{
        fun onViewInit(rootView:View)
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE_TITLE = "positive_title"
        private const val NEGATIVE_TITLE = "negative_title"
        private const val CANCEL = "cancel"
        private const val ONLY_POSITIVE = "only_positive"
        private const val SHOW_CLOSE = "show_close"
        private const val HIDE_TITLE_LINE = "hide_title_line"

        /**
         * @param canCancel default: false 点击外部不能取消
         * @param showClose 是取含有关闭按钮
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            message: CharSequence,
            title: String? = null,
            pTitle: String? = null,
            nTitle: String? = null,
            canCancel: Boolean = false,
            onlyPositive: Boolean = false,
            showClose: Boolean = false,
            hideTitleLine: Boolean = false,
            needForceClick: Boolean = false,
        ): CenterDialogFragment {
            // Null titles are stored as null and become the platform OK and Cancel labels in
            // onCreate; for example, newInstance("Saved") gets an OK and a Cancel button with no
            // title.
            val fragment = CenterDialogFragment()
            val bundle = Bundle()
            bundle.putCharSequence(MESSAGE, message)
            bundle.putString(TITLE, title)
            bundle.putString(POSITIVE_TITLE, pTitle)
            bundle.putString(NEGATIVE_TITLE, nTitle)
            bundle.putBoolean(CANCEL, canCancel)
            // A forced click leaves the positive button as the only way out.
            bundle.putBoolean(ONLY_POSITIVE, onlyPositive || needForceClick)
            bundle.putBoolean(SHOW_CLOSE, showClose)
            bundle.putBoolean(HIDE_TITLE_LINE, hideTitleLine)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        setParams()
    }

    /**
     * For example, a 1080 px wide display gives an 810 px wide window whose height wraps its
     * content.
     */
    private fun setParams() {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        dialog?.window?.setLayout((metrics.widthPixels * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Recomputes the width so it follows the new display width after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setParams()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the platform title bar; the layout's own tvw_title carries the title instead.
        setStyle(STYLE_NO_TITLE, 0)
        arguments?.run {
            title = getString(TITLE)
            message = getCharSequence(MESSAGE)
            // Only null falls back to the default; an empty string is kept, and setPositiveButton
            // then leaves the button without a label or listener.
            mPositiveTitle = getString(POSITIVE_TITLE) ?: context?.resources?.getString(android.R.string.ok)
            mNegativeTitle = getString(NEGATIVE_TITLE) ?: context?.resources?.getString(android.R.string.cancel)
            canCancel = getBoolean(CANCEL)
            onlyPositive = getBoolean(ONLY_POSITIVE)
            showClose = getBoolean(SHOW_CLOSE)
            hideTitleLine = getBoolean(HIDE_TITLE_LINE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_center, container, false)
    }

    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The transparent window background lets the inflated layout's own background define the
        // dialog's visible shape.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCancelable(canCancel)
        dialog?.setCanceledOnTouchOutside(canCancel)
        // The fragment-level flag is set alongside the dialog flags so that back presses and
        // outside touches both follow canCancel.
        isCancelable = canCancel
        // Each step only makes views visible or sets their content; a view that is not switched on
        // keeps its state from the layout.
        setTitle()
        setMessage()
        setNegativeButton()
        setPositiveButton()
        setCloseButton()
        lifeCycle?.onViewInit(view)
    }

    private fun setTitle() {
        if (!title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvw_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvw_title).text = title
            // A title with hideTitleLine set shows the text but leaves title_line in its layout
            // state.
            if (!hideTitleLine) {
                requireView().findViewById<View>(R.id.title_line).visibility = View.VISIBLE
            }
        }
    }

    private fun setMessage() {
        if (showClose) {
            // With the close icon shown, the message gets extra padding: 30 on the left, top and
            // right and 16 at the bottom, each through getDp.
            requireView().findViewById<TextView>(R.id.tvw_message).setPadding(30.getDp, 30.getDp, 30.getDp, 16.getDp)
        }
        if (!message.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvw_message).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvw_message).text = message
        }
    }

    private fun setNegativeButton() {
        // Returning here also skips refreshLine; setPositiveButton runs afterwards and hides the
        // divider in this mode.
        if (onlyPositive) return
        if (!mNegativeTitle.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.btn_negative).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_negative).text = mNegativeTitle
            requireView().findViewById<Button>(R.id.btn_negative).setOnClickListener(mNegativeClick)
        }
        refreshLine()
    }

    private fun setPositiveButton() {
        if (!mPositiveTitle.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.btn_positive).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_positive).text = mPositiveTitle
            context?.run {
                // The brand colour is applied only while a context is attached.
                requireView().findViewById<Button>(R.id.btn_positive).setTextColor(ContextCompat.getColor(this, R.color.edx_brand_primary_base))
            }
            requireView().findViewById<Button>(R.id.btn_positive).setOnClickListener(mPositiveClick)
            if (onlyPositive) {
                // A lone positive button takes the middle selector background.
                requireView().findViewById<Button>(R.id.btn_positive).setBackgroundResource(R.drawable.selector_ilearning_dialog_middle)
            }
        }
        refreshLine()
    }

    private fun setCloseButton() {
        if (showClose) {
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
        // The listener is attached even while the icon is hidden; it dismisses without calling
        // either click handler, so only onDismissListener runs.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }

        })
    }

    /**
     * onlyPositive -> gone
     * else -> visible
     */
    private fun refreshLine() {
        requireView().findViewById<View>(R.id.divider).visibility = if (onlyPositive) View.GONE else View.VISIBLE
    }

    /**
     * Dismisses before forwarding, so the caller's handler runs after the dismissal has been
     * requested.
     */
    private val mPositiveClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
            positiveClick?.onClick(v)
        }
    }

    private val mNegativeClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            dismiss()
            negativeClick?.onClick(v)
        }
    }

    /**
     * Null arguments keep the current label or handler. Because it re-runs setPositiveButton,
     * which calls requireView, it works only once the view exists.
     */
    @JvmOverloads
    fun setPositive(pTitle: String? = null, pClick: View.OnClickListener? = null) {
        pTitle?.let { mPositiveTitle = it }
        pClick?.let { positiveClick = it }
        setPositiveButton()
    }

    @JvmOverloads
    fun setNegative(pTitle: String? = null, pClick: View.OnClickListener? = null) {
        pTitle?.let { mNegativeTitle = it }
        pClick?.let { negativeClick = it }
        setNegativeButton()
    }

    /**
     * Calls super first, then the optional listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }
}
