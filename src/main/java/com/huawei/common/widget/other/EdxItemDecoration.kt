/*
 * getItemOffsets reserves dividerHeight below each item whose adapter position comes before the
 * last. onDraw paints a rectangle of that height into the gap, across the parent's width inside
 * its horizontal padding. Both skip children with no adapter position (-1).
 */
package com.huawei.common.widget.other

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider of the given height and colour under every item but the last.
 */
class EdxItemDecoration(private val dividerHeight: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // For count 5, positions 0 to 3 get the gap and 4 does not. With count 0 the range is
        // empty.
        outRect.set(0, 0, 0, if (position in 0 until count - 1) dividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= count - 1) continue
            val top = child.bottom.toFloat()
            // Starts at the child's bottom, the top of the gap reserved in getItemOffsets.
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + dividerHeight, paint)
        }
    }
}
