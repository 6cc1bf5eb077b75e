/*
 * Draws a sticky header over a RecyclerView. On each draw pass it finds the nearest pinned adapter
 * position at or above the first visible child, binds a fresh ViewHolder for it, measures it and
 * draws it over the items. The header is shifted up when the next pinned item reaches it. The
 * visible header area is kept in pinnedRect, which PinnedRecyclerView reads through
 * IPinnedDecoration to route taps.
 */
package com.huawei.common.widget.pinned

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.ScreenUtil

/**
 * 支持固定头部分的ItemDecoration
 *
 */
internal class PinnedDecoration : RecyclerView.ItemDecoration(), IPinnedDecoration {
    /**
     * Returned as the same instance, so readers see each draw's update; it is emptied when the
     * item view lacks RecyclerView.LayoutParams.
     */
    private var pinnedRect: Rect = Rect()
    private var pinnedPosition: Int = RecyclerView.NO_POSITION
    var defaultPinnedHeaderOf = ScreenUtil.dip2px(CAppProxy.application, 60f)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (parent.childCount < 1) {
            return
        }
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>
        if (adapter != null && adapter is IPinnedRecyclerView) {
            //-- 找到第一个可见Item ： 在这一项中找到对应的上一个被固定的位置
            val view = parent.getChildAt(0)
            pinnedPosition = RecyclerView.NO_POSITION
            val itemPositionTop = parent.getChildAdapterPosition(view)
            // Example: pinned positions 0, 5 and 12 with the first visible item at 8 give 5, while
            // a first child with position -1 gives an empty range and no header.
            for (position in itemPositionTop downTo 0) {
                if (adapter.isPinnedPosition(position)) {
                    pinnedPosition = position
                    break
                }
            }
            if (pinnedPosition != RecyclerView.NO_POSITION) {
                // This view is never attached to the list, only drawn, so it gets no touches
                // itself.
                val pinnedViewHolder = adapter.createViewHolder(parent, adapter.getItemViewType(pinnedPosition))
                adapter.onBindViewHolder(pinnedViewHolder, pinnedPosition)
                val pinnedView = pinnedViewHolder.itemView
                ensurePinnedViewLayout(pinnedView, parent)
                //-- 查找下一个固定位置，提前固定，保证没有空白间隔线距离
                var changeTopDistance = 0f
                val size = parent.childCount
                for (i in 0 until size) {
                    val item = parent.getChildAt(i)
                    if (adapter.isPinnedPosition(parent.getChildAdapterPosition(item))) {
                        val nestItem = parent.getChildAt(i)
                        // Example: a 150 px header with the next pinned top at 100 gives -50,
                        // pushing the header up to meet it; the last match wins.
                        if (nestItem.top < pinnedView.height && nestItem.top > 0) {
                            changeTopDistance =  (nestItem.top - pinnedView.height).toFloat()
                        }
                    }
                }
                // 开始画被固定的View
                val saveCount = c.save()
                val layoutParams = pinnedView.layoutParams
                if (layoutParams == null || layoutParams !is RecyclerView.LayoutParams) {
                    c.restoreToCount(saveCount)
                    pinnedRect.setEmpty()
                    return
                }
                c.translate(layoutParams.leftMargin.toFloat(), changeTopDistance)
                c.clipRect(0, 0, parent.width, pinnedView.measuredHeight)
                pinnedView.draw(c)
                c.restoreToCount(saveCount)
                // 固定好后的高度
                val rectHeight = pinnedView.measuredHeight + changeTopDistance.toInt()
                pinnedRect.set(0, 0, pinnedView.width, rectHeight)
            }
        }
    }

    /**
     * Measures only a view that requests layout and has RecyclerView.LayoutParams: width is the
     * list width minus margins, and height is exact for a positive fixed height and otherwise
     * measured to content.
     */
    private fun ensurePinnedViewLayout(pinnedView: View, recyclerView: RecyclerView) {
        if (pinnedView.isLayoutRequested) {
            val layoutParams = pinnedView.layoutParams
            if (layoutParams != null && layoutParams is RecyclerView.LayoutParams) {
                val widthSpec = recyclerView.measuredWidth
                val params = layoutParams
                pinnedView.measure(
                    View.MeasureSpec.makeMeasureSpec(widthSpec - params.leftMargin - params.rightMargin, View.MeasureSpec.EXACTLY),
                    if (layoutParams.height > 0)
                        View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY)
                    else
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                pinnedView.layout(0, 0, pinnedView.measuredWidth, pinnedView.measuredHeight)
            }
        }
    }

    override val headerRectOfPinned: Rect
        get() = pinnedRect

    override val headerPositionOfPinned: Int
        get() = pinnedPosition

    override val headerDefaultHeight: Int
        get() = defaultPinnedHeaderOf
}
