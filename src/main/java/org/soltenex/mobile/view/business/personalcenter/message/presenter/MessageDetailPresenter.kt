/*
 * Shows one category of messages as a paged list in an IMessageDetailView. The category comes from
 * type and status strings read from the opening Bundle. refresh, loadMore and retry set mPageIndex
 * and the mode flags, and the getMessageDetailList observer reads those flags to replace or append
 * to mMessageDetailList. Deleting an unread message, marking one message read and marking all read
 * each publish RXBUS_MESSAGE_COUNT_UPDATE. This presenter also listens for that event and
 * refreshes itself, so any of these actions reloads the list from page 1.
 */
package org.soltenex.mobile.view.business.personalcenter.message.presenter

import android.os.Bundle
import android.util.Log

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import org.soltenex.mobile.model.api.message.MessageApi
import org.soltenex.mobile.model.data.message.MessageDetailList
import org.soltenex.mobile.view.business.personalcenter.message.contract.IMessageDetailView

class MessageDetailPresenter : BaseRxPresenter<IMessageDetailView>() {
    /**
     * Set only in initData from the Bundle. Both values must be non-null for an event-driven
     * refresh to run.
     */
    private var messageType: String? = null
    private var messageStatus: String? = null
    private var mPageIndex: Int = 1
    private var mMessageDetailList: MessageDetailList? = null
    private val messageApi: MessageApi by lazy {
        MessageApi.getInstance()
    }
    private var isRefreshing: Boolean = false
    private var isLoadingMore: Boolean = false
    override fun initData(bundle: Bundle?) {
        // With no Bundle, nothing is requested and the RxBus listener is never registered, so
        // count updates will not refresh this screen.
        if (bundle != null) {
            messageType = bundle.getString("message_type")
            messageStatus = bundle.getString("message_status")
            getMessageDetailList()
            observeRxBusEvent()
        }
    }

    private fun freshMessageDetailList() {
        // Skips the event-driven refresh when either Bundle value was missing.
        if (messageType != null && messageStatus != null) {
            refresh()
        }
    }

    private fun getMessageDetailList() {
        messageApi.getMessageDetailList(messageType, mPageIndex, messageStatus)
            .subscribe(object : SimpleObserver<MessageDetailList>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                    if (!(isRefreshing || isLoadingMore)) {
                        mView.showLoading()
                    }
                }

                override fun onNext(messageDetailList: MessageDetailList) {

                    super.onNext(messageDetailList)
                    if (isLoadingMore) {
                        isLoadingMore = false
                        mView.showLoadMoreCompleted()
                        if (mMessageDetailList == null) {
                            mMessageDetailList = messageDetailList
                        } else {
                            // The next-page flag always comes from the newest page, so load-more
                            // turns off once the last page arrives.
                            mMessageDetailList!!.paginators.haveNext =
                                messageDetailList.paginators.haveNext
                            if (mMessageDetailList!!.messageDatas != null && mMessageDetailList!!.messageDatas!!.isEmpty()) {
                                mMessageDetailList!!.messageDatas = messageDetailList.messageDatas
                            } else if (mMessageDetailList!!.messageDatas != null) {
                                // If the new page's list is null, the elvis return leaves onNext
                                // here. showLoadingCompleted and the result and empty-state
                                // updates below are then skipped for that page.
                                mMessageDetailList!!.messageDatas!!.addAll(messageDetailList.messageDatas ?: return)
                            }
                        }
                    } else if (isRefreshing) {
                        isRefreshing = false
                        mMessageDetailList = messageDetailList
                        mView.showRefreshCompleted()
                    } else {
                        mMessageDetailList = messageDetailList
                    }
                    // Runs after every mode, including refresh and load-more.
                    mView.showLoadingCompleted()

                    // A null message list still counts as content. Only a null list object or an
                    // empty message list shows the empty state.
                    if (mMessageDetailList != null && (mMessageDetailList!!.messageDatas == null || !mMessageDetailList!!.messageDatas!!.isEmpty())) {
                        mView.setPageInfo(
                            messageType,
                            messageStatus,
                            mMessageDetailList?.unRead
                        )
                        mView.setResultData(mMessageDetailList?.messageDatas, messageType)
                        mView.setLoadMoreEnable(
                            mMessageDetailList != null && mMessageDetailList!!.paginators != null && mMessageDetailList!!.paginators.haveNext
                        )
                    } else {
                        mView.setPageInfo(
                            messageType,
                            messageStatus,
                            mMessageDetailList?.unRead ?: 0
                        )
                        mView.showEmpty()
                        mView.setLoadMoreEnable(false)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (isLoadingMore) {
                        isLoadingMore = false
                        // Undoes the loadMore increment, so the next loadMore asks for the same
                        // page again.
                        mPageIndex -= 1
                    }
                    mView.showError(e)
                }
            })
    }

    override fun retry() {
        resetPageIndex()
        getMessageDetailList()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        getMessageDetailList()
    }

    fun loadMore() {
        isLoadingMore = true
        mPageIndex += 1
        getMessageDetailList()
    }

    private fun resetPageIndex() {
        this.mPageIndex = 1
    }


    fun deleteMessage(messageId: String, position: Int, isRead: Boolean) {
        messageApi.deleteMessage(messageId)
            .subscribe(object : SimpleObserver<ResponseBody>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(t: ResponseBody) {
                    super.onNext(t)
                    // Deleting a message that was already read leaves the count unchanged, so only
                    // unread deletes broadcast. This presenter's own listener then reloads the
                    // list from page 1.
                    if(!isRead){
                        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                    }
                    mView.deleteMessageSuccess(position)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.deleteMessageFailed()
                }
            })
    }

    fun setMessageRead(messageId: String) {
        messageApi.setMessageRead(messageId)
            .subscribe(object : SimpleObserver<ResponseBody>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onNext(t: ResponseBody) {
                    super.onNext(t)
                    // Sent on every successful read. observeRxBusEvent turns it into a refresh of
                    // this list.
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                }
            })
    }


    fun setAllMessageRead() {
        messageType?.apply{
            // Elvis binds tighter than <=, so a missing list, paginator or count is treated as 0
            // and the call is skipped. The return exits setAllMessageRead itself because apply is
            // inline.
            if(mMessageDetailList?.paginators?.messageNumber ?: 0 <= 0){
                Log.i("tiaoshi","not found unread count")
                return
            }
            // Inside apply, this is the non-null messageType. A failure is only logged and the
            // view is not told.
            addDisposableObserver(messageApi.setAllMessageRead(this)
                .subscribe({
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_MESSAGE_COUNT_UPDATE))
                }, { e ->
                    Log.w("tiaoshi", "set all read failed", e)
                }))
        }
    }


    private fun observeRxBusEvent() {
        // Reacts both to events this presenter publishes and to events published elsewhere; each
        // count update goes through freshMessageDetailList.
        addDisposableObserver(RxBus.getInstance().toObserverable()
            .subscribe { event ->
                if (event.code == ActionType.RXBUS_MESSAGE_COUNT_UPDATE) {
                    freshMessageDetailList()
                }
            })
    }
}
