/*
 * Lets an adapter mark which positions are drawn as pinned headers.
 */
package com.huawei.common.widget.pinned

interface IPinnedRecyclerView {

    /**
     * 固定布局的位置，如果不是这个位置返回false
     */
    fun isPinnedPosition(position: Int): Boolean
}
