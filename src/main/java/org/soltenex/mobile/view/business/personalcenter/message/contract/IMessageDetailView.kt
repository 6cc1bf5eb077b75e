/*
 * Callbacks that MessageDetailPresenter uses to render a message list, its paging, header details
 * and deletion results.
 */
package org.soltenex.mobile.view.business.personalcenter.message.contract

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.message.MessageData

interface IMessageDetailView : BaseContract.IView {
    fun setResultData(messageDatas: List<MessageData>?, messageType: String?)
    fun setLoadMoreEnable(hasNext: Boolean)
    fun showRefreshCompleted()
    fun showLoadMoreCompleted()
    fun showLoadingCompleted()
    /**
     * unReadNumber may be null on the non-empty path; the empty path passes 0 instead.
     */
    fun setPageInfo(messageType: String?, status: String?, unReadNumber: Int?)
    fun deleteMessageSuccess(position: Int)
    fun deleteMessageFailed()
}
