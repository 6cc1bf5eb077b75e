/*
 * Adds tap handling and offset scrolling on top of a pinned-header decoration, using the first
 * IPinnedDecoration among the item decorations. Taps are handled only when pinnedViewClickListener
 * is set and the decoration reports a non-empty rect and a valid position. A DOWN inside that rect
 * is intercepted so the whole gesture reaches onTouchEvent, where onTouchPinnedView remembers that
 * it began on the header. An UP still inside reports a click, while moving out hands the gesture
 * back to normal scrolling.
 */
package com.huawei.common.widget.pinned

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R

/**
 *
 * 支持固定头部分的RecyclerView
 *
 */
class PinnedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var pinnedViewClickListener: OnPinnedViewClickListener? = null
    /**
     * Set only by a DOWN inside the header rect, and cleared on UP, on CANCEL and at the next
     * DOWN.
     */
    private var onTouchPinnedView = false

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (pinnedViewClickListener == null) {
            return super.onInterceptTouchEvent(e)
        }
        val pinnedDecoration = getPinnedDecoration()
        if (pinnedDecoration != null) {
            val pinnedRect = pinnedDecoration.headerRectOfPinned
            // The rect is empty when the decoration drew no header or could not measure it.
            if (pinnedRect.isEmpty || pinnedDecoration.headerPositionOfPinned == RecyclerView.NO_POSITION) {
                return super.onInterceptTouchEvent(e)
            }
            when (e?.action) {
                // 如果是按下事件
                MotionEvent.ACTION_DOWN -> {
                    // 判断点击位置是否在固定头部区域内，如果是则拦截后续动作
                    if (pinnedRect.contains(e.x.toInt(), e.y.toInt())) {
                        // Intercepting on DOWN keeps the event from the children under the header
                        // and sends it, with the rest of the gesture, to onTouchEvent below.
                        return true
                    }
                }
                else -> {
                }
            }
        } else {
            return super.onInterceptTouchEvent(e)
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (pinnedViewClickListener == null) {
            return super.onTouchEvent(e)
        }
        val pinnedDecoration = getPinnedDecoration()
        pinnedDecoration?.also {
            val pinnedRect = it.headerRectOfPinned
            if (pinnedRect.isEmpty || it.headerPositionOfPinned == RecyclerView.NO_POSITION) {
                return super.onTouchEvent(e)
            }
            when (e?.action) {
                // 如果是按下事件
                MotionEvent.ACTION_DOWN -> {
                    onTouchPinnedView = false
                    // 判断点击位置是否在固定头部区域内，如果是则拦截后续动作
                    if (pinnedRect.contains(e.x.toInt(), e.y.toInt())) {
                        onTouchPinnedView = true
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A click needs both DOWN and UP inside the rect, and the position is read at
                    // UP from the decoration's latest draw.
                    if (onTouchPinnedView && pinnedRect.contains(e.x.toInt(), e.y.toInt())) {
                        pinnedViewClickListener?.onPinnedViewClick(it.headerPositionOfPinned)
                        onTouchPinnedView = false
                        return true
                    } else {
                        onTouchPinnedView = false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancel inside the header is consumed without a click.
                    if (onTouchPinnedView && pinnedRect.contains(e.x.toInt(), e.y.toInt())) {
                        onTouchPinnedView = false
                        return true
                    } else {
                        onTouchPinnedView = false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (onTouchPinnedView) {
                        if (!pinnedRect.contains(e.x.toInt(), e.y.toInt())) {
                            // 如果手指在移动过程中离开了固定区域，则给当前列表view发送一个cancel事件，再重新建立一个down事件，让recyclerView滚动起来
                            val cancelEvent = MotionEvent.obtain(e)
                            cancelEvent.action = MotionEvent.ACTION_CANCEL
                            super.dispatchTouchEvent(cancelEvent)
                            cancelEvent.recycle()

                            // The new DOWN sits at the current point, outside the header, so
                            // interception lets it through and the list can start scrolling from
                            // there.
                            val downEvent = MotionEvent.obtain(e)
                            downEvent.action = MotionEvent.ACTION_DOWN
                            val handled = super.dispatchTouchEvent(downEvent)
                            downEvent.recycle()
                            return handled
                        }else{
                            // Moves that stay on the header are consumed so the list does not
                            // scroll under the finger.
                            return true
                        }
                    }
                }
            }
        } ?:run {
            return super.onTouchEvent(e)
        }
        return super.onTouchEvent(e)
    }

    /**
     * The first matching decoration wins, and the result is null when none is added.
     */
    private fun getPinnedDecoration(): IPinnedDecoration? {
        for (i in 0 until this.itemDecorationCount) {
            val itemDecoration = this.getItemDecorationAt(i)
            if (itemDecoration is IPinnedDecoration) {
                return itemDecoration
            }
        }
        return null
    }

    // 忽略悬浮视图，滚动到指定位置
    fun smoothScrollPositionIgnorePinnedView(position: Int) {
        // 防止被遮挡，采用偏移量位置，将item滚到适合的位置
        val pinnedDecoration = getPinnedDecoration()
        // 兜底高度
        val defaultHeight = if (pinnedDecoration != null) {
            pinnedDecoration.headerDefaultHeight
        } else {
            context.resources.getDimensionPixelOffset(R.dimen.dp_60)
        }
        var offset = pinnedDecoration?.headerRectOfPinned?.height()
        Log.i("tiaoshi","offset: "+offset)
        // Example: with no decoration or an empty rect, offset falls back to defaultHeight, so the
        // target item lands that far below the list top, leaving room for the header.
        if (offset == null || offset < 100) {
            offset = defaultHeight
        }
        Log.i("tiaoshi","second offset: "+offset)
        // linear类型
        val layoutManager = layoutManager
        // Only LinearLayoutManager and its subclasses scroll; any other layout manager leaves the
        // list unchanged.
        when (layoutManager) {
            is LinearLayoutManager -> {
                layoutManager.scrollToPositionWithOffset(position, offset)
            }
        }
    }
}
