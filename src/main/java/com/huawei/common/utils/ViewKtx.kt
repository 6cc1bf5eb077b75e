/*
 * Extension helpers that connect view-model state to Android views and tidy common widget setup. A
 * StateViewModel state or refresh value picks which method to call on a SimpleStateView or
 * SmartRefreshLayout, and null-defaulting getters turn nullable values into plain ones. Other
 * helpers set visibility, attach EditText input filters, slide a CommonTitleBar in or out, and
 * configure TabLayout tabs. The functions keep no shared state; each acts only on its receiver and
 * arguments.
 */
package com.huawei.common.utils

import android.app.Dialog
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.huawei.common.base.R
import com.huawei.common.base.StateViewModel
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.utils.other.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.util.regex.Pattern

/**
 * Maps one state onto the state view. A null receiver turns every branch into a no-op, and
 * emptyResId is only used for EMPTY.
 */
fun SimpleStateView?.setViewWithStateViewModel(
        state: StateViewModel.State, error: Throwable?, emptyResId: Int = R.string.havenothingdata
) {
    when (state) {
        StateViewModel.State.NORMAL -> this?.showNormal()
        StateViewModel.State.ERROR -> {
            // A type check, so a null error or any non-NetworkError throwable falls through to the
            // generic error view.
            if (error is NetworkError) {
                this?.showNetworkError()
            } else {
                this?.showError()
            }
        }
        StateViewModel.State.EMPTY -> this?.showEmpty(emptyResId)
        StateViewModel.State.LOADING -> this?.showLoading()
        else -> {
            //do nothing
        }
    }
}

/**
 * Only END_REFRESH and END_LOAD act; a null or any other value leaves the layout untouched.
 * noMoreData picks the variant, for example END_LOAD with noMoreData true calls
 * finishLoadMoreWithNoMoreData.
 */
fun SmartRefreshLayout?.endRefreshOrLoad(refresh: StateViewModel.Refresh?, noMoreData: Boolean) {
    if (refresh == StateViewModel.Refresh.END_REFRESH) {
        when {
            // The repeated refresh check is already true inside this branch, so only noMoreData
            // decides between the two calls.
            refresh == StateViewModel.Refresh.END_REFRESH && noMoreData -> this?.finishRefreshWithNoMoreData()
            refresh == StateViewModel.Refresh.END_REFRESH -> this?.finishRefresh()
        }
    } else if (refresh == StateViewModel.Refresh.END_LOAD) {
        when {
            refresh == StateViewModel.Refresh.END_LOAD && noMoreData -> this?.finishLoadMoreWithNoMoreData()
            refresh == StateViewModel.Refresh.END_LOAD -> this?.finishLoadMore()
        }
    }
}

/**
 * 设置RecyclerView线性布局默认
 * 默认vertical布局，添加默认的分割线
 */
fun RecyclerView.setLinearLayoutDefault() {
    // The layout manager is replaced on each call, but each call adds another divider decoration
    // on top of earlier ones.
    layoutManager = LinearLayoutManager(context)
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}

fun Boolean?.valueFalse() = this ?: false

fun Boolean?.valueTrue() = this ?: true

val Boolean?.igNull: Boolean
    get() = this ?: false

val Boolean?.igNullTrue: Boolean
    get() = this ?: true

val Int?.igNull: Int
    get() = this ?: 0

/**
 * A null Number becomes the Int 0, typed as Number.
 */
val Number?.igNull: Number
    get() = this ?: 0

val Long?.igNull: Long
    get() = this ?: 0L

fun View?.setGone() {
    this?.visibility = View.GONE
}

fun View?.setVisible() {
    this?.visibility = View.VISIBLE
}

fun View?.setInVisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * Shows the dialog only while the fragment is visible; dismissing has no such check.
 */
fun Fragment.showWaitDialog(dialog: Dialog) {
    if (isVisible) dialog.show()
}

fun Fragment.dismissWaitDialog(dialog: Dialog) {
    dialog.dismiss()
}

/**
 * Replaces the whole filter array, so any filters set before, such as a length limit, are dropped.
 */
fun EditText.setEMOJIFilter() {
    filters = arrayOf(EmojiFilter)
}

/**
 * The getter builds a new filter object on each read and compiles the pattern on each edit.
 * Returning an empty string discards the entire inserted chunk and shows a toast; returning null
 * keeps the input as typed.
 */
val EditText.EmojiFilter: InputFilter
    get() = object : InputFilter {
        override fun filter(
                source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {
            val emoji = Pattern.compile(
                    ("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]"
                            + "|[\\u2600-\\u27ff]"
                            + "|[\\ud83e\\udd00-\\ud83e\\uddff]|[\\u2300-\\u23ff]|[\\u2500-\\u25ff]"
                            + "|[\\u2b00-\\u2bff]|[\\u2d06]"
                            + "|[\\u3030]|[\\u0080-\\u00FF]")
            )
            val emojiMatcher = emoji.matcher(source)
            return if (emojiMatcher.find()) {
                ToastUtils.toastShort(context, resources.getString(R.string.emoji_cant_support))
                ""
            } else null
        }
    }

/**
 * The pattern matches any character other than '-', '+' or a digit, tested against the inserted
 * text only. Pasting "+86" is kept, while pasting "12a" is rejected as a whole.
 */
val EditText.numberSymbolFilter: InputFilter
    get() = InputFilter { source, _, _, _, _, _ ->
        val p = Pattern.compile("[^\\-\\+\\d]")
        val m = p.matcher(source)
        if (m.find())
            ""
        else null
    }

/**
 * show translate animation to title bar
 */
fun CommonTitleBar.showWithTranslateAnimation() {
    // Y goes from minus one own height to zero, so the bar slides down from above into place;
    // fillAfter holds the end position.
    val translateAnimation =
        TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        )
    translateAnimation.duration = 350
    translateAnimation.fillAfter = true
    translateAnimation.interpolator = DecelerateInterpolator()
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            // Set at the start so a bar that was GONE becomes visible as it slides in.
            visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
        }
    })
    this.startAnimation(translateAnimation)
}

/**
 * hide translate animation to title bar
 */
fun CommonTitleBar.hideWithTranslateAnimation() {
    // Y goes from zero to minus one own height, sliding the bar up out of view, and it becomes
    // GONE when the animation ends.
    val translateAnimation =
        TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        )
    translateAnimation.duration = 300
    translateAnimation.fillAfter = true
    translateAnimation.interpolator = DecelerateInterpolator()
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationStart(animation: Animation) {
        }
    })
    this.startAnimation(translateAnimation)
}

/**
 * 设置自定义's 中间区域的布局
 */
fun CommonTitleBar.setCustomLayoutMargin() {
    // Places the center layout between the left image button and the right custom view. The cast
    // assumes RelativeLayout params and throws ClassCastException otherwise.
    getCenterLayout().apply {
        val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.END_OF, leftImageButton.id)
        layoutParams.addRule(RelativeLayout.START_OF, getRightCustomView().id)
        this.layoutParams = layoutParams
        gravity = Gravity.CENTER
        centerTextView.ellipsize = TextUtils.TruncateAt.END
    }
}

/**
 * attachToRoot is false, so the view gets this parent's layout params but is not added; the caller
 * must add it.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int): View {
    return LayoutInflater.from(context).inflate(layoutId, this, false)
}

/**
 * @param horizontalMarginRes tab之间的间隔padding大小
 */
fun TabLayout.setTabMarginAndDividers(@DimenRes horizontalMarginRes: Int = R.dimen.dp_16) {
    (getChildAt(0) as? LinearLayout)?.apply {
        // The strip is child 0 of the TabLayout; when it is not a LinearLayout, the whole block is
        // skipped.
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
        dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.shape_study_item_tab_divider)
        dividerPadding = context.resources.getDimensionPixelSize(R.dimen.dp_20)

        //设置tab之间的间隔
        try {
            // The same margin goes on both sides of each tab. With a 16dp resource, adjacent tabs
            // end up 32dp apart, and the first tab has 16dp before it.
            for (i in 0 until tabCount) {
                val childView = getChildAt(i)
                val layoutParams = childView?.layoutParams ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                with(layoutParams as LinearLayout.LayoutParams) {
                    marginStart = context.resources.getDimensionPixelSize(horizontalMarginRes)
                    marginEnd = context.resources.getDimensionPixelSize(horizontalMarginRes)
                }
                childView.layoutParams = layoutParams
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

/**
 * 设置TabLayout,支持自定义布局控件
 * @param onCustomViewSetUp 支持自定义布局，对每个tab可以设置自定义布局
 * @param titles tab集合
 */
fun TabLayout.setCommonCustomView(
        titles: List<String>, @LayoutRes resLayoutId: Int,
        onCustomViewSetUp: ((customView: View?) -> Unit)? = null
) {
    // titles is read by tab index, so it needs at least tabCount entries. The title is set only if
    // the inflated layout has a tab_name TextView.
    for (i in 0 until tabCount) {
        val tab = getTabAt(i)
        tab?.apply {
            setCustomView(resLayoutId)
            customView?.findViewById<TextView>(R.id.tab_name)?.text = titles[i]
            onCustomViewSetUp?.invoke(tab.customView)
            // Selecting the first tab fires any selected listeners already added, such as one from
            // addCommonTabListener.
            if (i == 0) select()
        }
    }
}

/**
 * Reselect is reported as selected too, so the callback must handle being called twice for the
 * same tab.
 */
fun TabLayout.addCommonTabListener(updateTabState: (tab: TabLayout.Tab?, isSelected: Boolean) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            updateTabState.invoke(tab, true)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            updateTabState.invoke(tab, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            updateTabState.invoke(tab, true)
        }
    })
}

/**
 * Returns the receiver, or an empty string when null, so callers need no null check.
 */
val String?.igNull: String
    get() = this ?: ""
