/*
 * Loads the user's message types from MessageApi and keeps only those with a latest message,
 * deletes a whole type, and marks every unread type read. Each subscription is registered through
 * addDisposableObserver. allMessages is refilled by requestData and read by setAllMessageRead, so
 * marking read acts only on the most recent successful load. countLock counts finished mark-read
 * requests and triggers a refresh once all of them end.
 */
package org.soltenex.mobile.view.business.personalcenter.message.presenter

import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.Disposable

import java.util.concurrent.atomic.AtomicInteger

import okhttp3.ResponseBody

import org.soltenex.mobile.model.api.message.MessageApi
import org.soltenex.mobile.model.data.message.MessageItem
import org.soltenex.mobile.view.business.personalcenter.message.contract.IMessageListView

class MessageListPresenter : BaseRxPresenter<IMessageListView>() {

    private val messageApi by lazy { MessageApi.getInstance() }
    private val allMessages = mutableListOf<MessageItem>()
    /**
     * Shared by all mark-read callbacks of one round; markReadDone resets it to zero when the
     * round ends.
     */
    val countLock = AtomicInteger(0)

    override fun initData(bundle: Bundle?) {
    }

    fun requestData() {
        messageApi.getMessageList().subscribe(object : SimpleObserver<Map<String, MessageItem>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            // Map keys are ignored and only the values are kept; a null value is skipped by the
            // let.
            override fun onNext(messageList: Map<String, MessageItem>) {
                val resultList = mutableListOf<MessageItem>()
                for (key in messageList.keys) {
                    messageList[key]?.let {
                        resultList.add(it)
                    }
                }
                //只保留有最新消息的类型
                val messageTypes = resultList.filter {
                    !it.lastMessage?.messageUuid.isNullOrEmpty()
                }

                // Replaced rather than appended, so a reload never leaves types from an earlier
                // result behind.
                allMessages.clear()
                allMessages.addAll(messageTypes.toMutableList())

                mView.getMyMessageSuccess(messageTypes.toMutableList())
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.showError(e)
            }
        })
    }

    fun deleteMessageType(messageType: String, position: Int) {
        messageApi.deleteTypeMessage(messageType).subscribe(object :SimpleObserver<ResponseBody>(){
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
            }

            override fun onNext(responseBody: ResponseBody) {
                super.onNext(responseBody)
                // The count broadcast goes out before the view is told, and position is passed
                // back unchanged for the view to remove that row.
                RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                mView.deleteMessageSuccess(position)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.deleteMessageFailed()
            }
        })
    }

    fun setAllMessageRead() {
        val unread = allMessages.filter {
            it.unreadNumber > 0
        }
        // Fixed before any request starts. With 3 unread types, the third callback to finish
        // brings the counter to 3 and ends the round. With none, no request is sent and nothing is
        // broadcast or reloaded.
        val count = unread.size

        for (item in unread) {
            addDisposableObserver(messageApi.setAllMessageRead(item.messageType)
                    .subscribe({

                    }, {
                        // An error also counts toward the total, so one failed type cannot keep
                        // the round from finishing.
                        markReadDone(count)
                    }, {
                        markReadDone(count)
                    }, {

                    })
            )
        }



    }

    /**
     * onComplete or onError runs once per type; only the last one broadcasts, reloads the list and
     * resets the counter for the next round.
     */
    private fun markReadDone(count: Int) {
        if (countLock.incrementAndGet() >= count) {
            //通知Activity消息已读消息数 刷新
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
            requestData()
            countLock.set(0)
        }
    }
}
