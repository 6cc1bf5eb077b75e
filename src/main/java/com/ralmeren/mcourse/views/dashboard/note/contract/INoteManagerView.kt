/*
 * Declares the callbacks a note list view exposes for loading, refreshing, paging, edit cancelling
 * and block note setup, extending the base view contract.
 */
package com.ralmeren.mcourse.views.dashboard.note.contract

import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.base.mvp.BaseContract

interface INoteManagerView : BaseContract.IView {

    fun setResultData(dataList: MutableList<NoteItem>?, checkList: MutableList<Boolean>)

    fun showLoadMoreCompleted()

    fun showRefreshFailed()

    fun showLoadMoreFailed()

    fun setLoadMoreEnable(hasNext: Boolean)

    fun cancelEdit()

    fun initBlockNote()

    fun showLoadingCompleted()

    fun showRefreshCompleted()
}
