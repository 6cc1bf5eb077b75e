/*
 * Smoothly scrolls a RecyclerView to an adapter position and aligns the target item by the given
 * LinearSmoothScroller snap mode, applied to both axes.
 */
package com.huawei.common.widget.smooth

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothSnapToPosition(
    position: Int,
    snapMode: Int = LinearSmoothScroller.SNAP_TO_START
) {
    val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int  = snapMode
        override fun getHorizontalSnapPreference(): Int= snapMode
    }
    smoothScroller.targetPosition = position
    // Does nothing when no layout manager is attached.
    layoutManager?.startSmoothScroll(smoothScroller)
}
