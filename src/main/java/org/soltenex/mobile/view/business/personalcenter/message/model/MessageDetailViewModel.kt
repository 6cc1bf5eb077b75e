package org.soltenex.mobile.view.business.personalcenter.message.model

import android.os.Bundle
import android.util.Log

import com.huawei.common.base.BaseListViewModel
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.Observable

import org.soltenex.mobile.model.api.message.MessageApi
import org.soltenex.mobile.model.data.message.MessageData

/**
 * Paged list of one message type; each load also broadcasts that type's unread count.
 */
class MessageDetailViewModel : BaseListViewModel<MessageData>() {
    private val messageApi by lazy { MessageApi.getInstance() }
    var messageType: String? = null
    private var messageStatus: String? = null

    override fun initData(bundle: Bundle?) {
        // A null bundle leaves type and status null, and they are passed to the API as null.
        if (null != bundle) {
            messageType = bundle.getString("message_type")
            messageStatus = bundle.getString("message_status")
        }
    }

    override fun getListFromRepository(page: Int): Observable<List<MessageData>> {

        return messageApi.getMessageDetailList(messageType, page, messageStatus)
                .map {
                    // A response without paginators counts as the last page, so paging stops.
                    isLastPage = it.paginators == null || !(it.paginators!!.haveNext)
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_TYPE_UNREAD_NUMBER, it.unRead))
                    it.messageDatas
                }

    }

    // 设置消息为已读
    fun setMessageRead(messageId: String) {
        compositeDisposable.add(messageApi.setMessageRead(messageId).subscribe {
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                    updateCount()
                }
        )
    }

    fun deleteMessage(messageId: String, position: Int, isRead: Boolean) {
        deleteWaitStart()
        compositeDisposable.add(messageApi.deleteMessage(messageId).subscribe({
            // Deleting an already-read message leaves the unread count unchanged, so only unread
            // deletions broadcast and recount.
            if (!isRead) {
                RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                updateCount()
            }
            deleteSuccess(position)
        }, {
            deleteFailed()
        })
        )
    }

    fun setAllMessageRead() {
        if (null == messageType) {
            return
        }
        // Nothing is sent when the list is empty or not loaded yet.
        if ((results.value?.size ?: 0) <= 0) {
            Log.i("tiaoshi", "not found unread count")
            return
        }
        compositeDisposable.add(messageApi.setAllMessageRead(messageType!!)
                .subscribe {
                    val dates = results.value
                    dates?.clear()
                    // The emptied list is set back into results so its observers see the change.
                    results.value = dates
                    //通知Activity消息已读消息数 刷新
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                    // 刷新此类型未读数量
                    updateCount()
                }

        )
    }

    /**
     * Refetches page 1 only for its unRead value; the returned items are ignored.
     */
    private fun updateCount() {
        compositeDisposable.add(messageApi.getMessageDetailList(messageType, 1, messageStatus)
                .subscribe {
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_TYPE_UNREAD_NUMBER, it.unRead))
                }
        )
    }
}
