/*
 * Exposes the pinned header's hit rect, its adapter position and a fallback height.
 */
package com.huawei.common.widget.pinned

import android.graphics.Rect

/**
 * 提供获取头部视图所在的位置Rect接口
 */
interface IPinnedDecoration {

    val headerRectOfPinned: Rect
    val headerPositionOfPinned: Int
    val headerDefaultHeight: Int
}
