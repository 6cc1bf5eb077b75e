package org.soltenex.mobile.view.business.personalcenter.message.contract

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.message.MessageItem

/**
 * The message types with their unread counts and latest message.
 */
interface IMessageListView : BaseContract.IView {
    fun getMyMessageSuccess(messageItems: MutableList<MessageItem>)
    fun deleteMessageSuccess(position: Int)
    fun deleteMessageFailed()
}
