/*
 * A RelativeLayout that covers content with one of four states (loading, empty, error, normal) by
 * inflating layout_state_view and switching its image, progress indicator, message text and retry
 * button. Each show method first writes state, then sets the visibility of every child it uses, so
 * the most recent call decides what is shown. showNormal only hides the whole view and leaves the
 * children as they were. The retry button passes the state at click time to whichever listener was
 * set last.
 */
package com.huawei.common.widget.load

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.huawei.common.base.R
import kotlinx.android.synthetic.main.layout_state_view.view.*

/**
 *注释：简单的集成状态View
 */

class SimpleStateView : RelativeLayout {
    // Read only when the retry button is clicked, so it can be set after construction; while it is
    // null a click does nothing.
    private var onRetryClickListener: OnRetryClickListener? = null
    var state = State.NORMAL

    // Colours are applied only when set to true, and false does not restore them. The value also
    // chooses the placeholder image, so set it before an empty or error call.
    var isDarkMode = false
        set(value) {
            field = value
            if (isDarkMode) {
                info_text.setTextColor(Color.WHITE)
                container.setBackgroundColor(Color.BLACK)
            }
        }

    constructor(ctx: Context) : this(ctx, null) {}
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0) {}
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_state_view, this)
        // The lambda reads state at click time, so the listener receives ERROR after
        // showNetworkError, for example.
        tv_try.setOnClickListener { onRetryClickListener?.onTryClicked(state) }
        // A new view starts as NORMAL and GONE until a show method is called.
        showNormal()
    }

    fun setOnRetryListener(onRetryClickListener: OnRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener
    }

    // Wraps the lambda in an OnRetryClickListener and replaces any listener set before.
    fun setOnRetryListener(onRetryListener: (State) -> Unit) {
        this.setOnRetryListener(object : SimpleStateView.OnRetryClickListener {
            override fun onTryClicked(state: State) {
                onRetryListener(state)
            }
        })
    }

    fun showLoading() {
        state = State.LOADING
        visibility = View.VISIBLE
        state_image.visibility = View.GONE
        progress_view.visibility = View.VISIBLE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(R.string.dataLoading)
        tv_try.visibility = View.GONE
    }

    // The image comes from getDefaultEmptyPlaceholder, so it depends on isDarkMode at the time of
    // the call.
    fun showEmpty(strResId: Int = R.string.havenothingdata) {
        state = State.EMPTY
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE

        state_image.setImageResource(getDefaultEmptyPlaceholder())
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(strResId)
        tv_try.visibility = View.GONE
    }

    fun showEmpty(spannable: Spannable) {
        state = State.EMPTY
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(getDefaultEmptyPlaceholder())
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = spannable
        // LinkMovementMethod lets ClickableSpans in the spannable react to taps. This movement
        // method and the centred gravity stay on info_text, because no other method resets them.
        info_text.movementMethod = LinkMovementMethod.getInstance()
        info_text.gravity = Gravity.CENTER
        tv_try.visibility = View.GONE
    }

    // The default string is read from resources each time the method is called without an
    // argument.
    fun showEmptyWithString(value: String = resources.getString(R.string.havenothingdata)) {
        state = State.EMPTY
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(getDefaultEmptyPlaceholder())
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = value
        tv_try.visibility = View.GONE
    }

    // Sets ERROR but shows the same placeholder as the empty state; only this method sets the
    // button text.
    fun showError(promptResId: Int = R.string.havenothingdata, btnResId: Int = R.string.tryAngin) {
        state = State.ERROR
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(getDefaultEmptyPlaceholder())
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(promptResId)
        tv_try.text = resources.getString(btnResId)
        tv_try.visibility = View.VISIBLE

    }


    // Only the view itself is hidden, so the children keep the setup of the previous call.
    fun showNormal() {
        state = State.NORMAL
        visibility = View.GONE
    }

    fun showEmptyWithResIdAnsDrawable(drawResId: Int, strResId: Int) {
        state = State.EMPTY
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(drawResId)
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(strResId)
        tv_try.visibility = View.GONE
    }

    //显示网络错误
    fun showNetworkError() {
        // The retry button is shown with its current text: the layout's text, or the last text set
        // by showError.
        state = State.ERROR
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(R.drawable.ico_loading_request_fail)
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(R.string.netwokDisable)
        tv_try.visibility = View.VISIBLE
    }

    //显示请求失败
    fun showRequestError() {
        state = State.ERROR
        visibility = View.VISIBLE
        state_image.visibility = View.VISIBLE
        state_image.setImageResource(R.drawable.ico_loading_request_fail)
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(R.string.netwokError)
        tv_try.visibility = View.VISIBLE
    }

    // Counts as LOADING but shows no progress indicator, only the message.
    fun showLoadingOnlyText(strResId: Int) {
        state = State.LOADING
        visibility = View.VISIBLE
        state_image.visibility = View.GONE
        progress_view.visibility = View.GONE
        info_text.visibility = View.VISIBLE
        info_text.text = resources.getString(strResId)
        tv_try.visibility = View.GONE
    }

    val isNormal: Boolean
        get() = state == State.NORMAL

    interface OnRetryClickListener {
        fun onTryClicked(state: State)
    }

    enum class State {
        LOADING, NORMAL, EMPTY, ERROR
    }

    // A later isDarkMode = true sets the black background again.
    fun translateContainer() {
        container.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun getDefaultEmptyPlaceholder(): Int {
        // With isDarkMode true this gives ic_empty_placeholder, otherwise course_empty.
        return if (isDarkMode) R.drawable.ic_empty_placeholder else R.drawable.course_empty
    }
}
