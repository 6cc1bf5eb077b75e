/*
 * Shows a centered prompt asking the user to allow playback over mobile data, and implements IView
 * so a host can place it in a RelativeLayout. It starts hidden. showRootView makes it visible and
 * marks it as awaiting confirmation, and hideRootView clears that mark. Tapping the play-with-data
 * button only calls onAllowUseFlowClick; the view does not hide itself, so the callback must call
 * hideRootView.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes

import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.contract.IView

class FlowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IView {
    /**
     * True only between showRootView and hideRootView. Other code can read it, but only those two
     * methods change it.
     */
    var isWaitForUserConfirm = false
        private set
    var onAllowUseFlowClick: (() -> Unit)? = null
    private var isViewAdded = false
    /// 绑定点击事件
    private fun initListeners() {
        // 使用流量播放按钮
        val tvwPlayWithDataFlow: TextView? = findViewById(R.id.tvwPlayWithDataFlow)
        tvwPlayWithDataFlow?.setOnClickListener { onAllowUseFlowClick?.invoke() }
        // 消费本View的点击，不向外层传递
        setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
            }
        })
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_flow, this)
        initListeners()
        hideRootView()
    }

    override fun isAdd(): Boolean {
        return this.isViewAdded
    }

    /**
     * Handing out the view counts as adding it. isAdd reports true from the first call on, even if
     * the caller never attaches the view.
     */
    override fun getView(): View {
        this.isViewAdded = true
        return this
    }

    override fun getViewLayoutParams(): RelativeLayout.LayoutParams? {
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        return layoutParams
    }

    override fun showRootView() {
        this.visibility = View.VISIBLE
        this.isWaitForUserConfirm = true
    }

    override fun hideRootView() {
        this.isWaitForUserConfirm = false
        this.visibility = View.GONE
    }

}
