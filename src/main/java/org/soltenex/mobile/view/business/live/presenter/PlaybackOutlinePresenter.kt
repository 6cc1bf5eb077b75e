/*
 * Presenter for the playback outline screen. initData reads uuid and title from the arguments,
 * loads the playback detail and listens on RxBus for pay-success events that refresh it. The
 * favorite state is fetched whenever setPlayingPosition receives a new position, and
 * collectOrCancelPlayback adds or removes the favorite. Every subscription goes through
 * addDisposableObserver, and every result is delivered to the IPlaybackOutline view.
 */
package org.soltenex.mobile.view.business.live.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.model.api.common.CommonApi
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.view.business.live.contract.IPlaybackOutline

class PlaybackOutlinePresenter :BaseRxPresenter<IPlaybackOutline>() {

    private var title: String? = null
    private var uuid: String? = null
    /**
     * A value of -1 means nothing has been played yet, so the first setPlayingPosition call with
     * any other value triggers a favorite-status query.
     */
    private var playingPosition: Int = -1

    private val homeApi: HomeApi by lazy {
        HomeApi.getInstance()
    }

    private val commonApi: CommonApi by lazy {
        CommonApi.getInstance()
    }

    override fun initData(arguments: Bundle?) {
        // Visitors get the visitor view and return early, so no outline is loaded and no RxBus
        // subscription is made.
        if (LoginPrefs.getInstance().isVisitor) {
            mView.showVisitorView()
            return
        }
        // When arguments are null, uuid stays null and nothing loads, but the RxBus subscription
        // is still made below.
        arguments?.let {
            uuid = it.getString("uuid")
            title = it.getString("live_title")
            mView.setPlaybackTitle(title?:"")
            loadOutLine()
        }
        observeRxBusEvent()
    }

    private fun loadOutLine() {
        // Without a uuid no request is made.
        uuid?.let {
            addDisposableObserver(
                homeApi.getPlaybackDetail(it)
                    .subscribe(
                        { playbackDetail ->
                            mView.setPlaybackDetail(playbackDetail)
                        },
                        {
                            // Any load error is shown as an empty outline instead of an error
                            // message.
                            mView.setOutlineEmpty()
                        },
                        {

                        },
                        {
                            // This fourth handler runs when the subscription starts, so loading is
                            // shown before the detail or error arrives.
                            mView.showLoading()
                        }
                    )
            )
        }
    }

    /**
     * The view always receives the requested action plus an outcome. Add succeeds when the
     * returned item is active, and cancel succeeds when the response is non-empty. Any error
     * reports false.
     */
    fun collectOrCancelPlayback(collect: Boolean) {
        if (collect) {
            addDisposableObserver(
                commonApi.addCollect(uuid,"playback")
                    .subscribe(
                        { collectItem ->
                            mView.favorPlayback(collect,collectItem.isActive)
                        },
                        { mView.favorPlayback(collect,false) }
                    )
            )
        } else {
            addDisposableObserver(
                commonApi.cancelCollect(uuid,"playback")
                    .subscribe(
                        { mView.favorPlayback(collect,it.isNotEmpty()) },
                        { mView.favorPlayback(collect,false) }
                    )
            )
        }
    }

    private fun getPlaybackCollectStatus() {
        addDisposableObserver(
            commonApi.getCollectStates(uuid,"playback")
                .subscribe(
                    {
                        mView.getFavorStatus(it.isActive)
                    },
                    {
                        mView.getFavorStatus(false)
                    }
                )
        )
    }

    fun getUuid():String? {
        return uuid
    }

    fun getPlayingPosition(): Int {
        return playingPosition
    }

    fun setPlayingPosition(value: Int) {
        // Repeating the current position skips the query, so the collect status is fetched only
        // when the position actually changes.
        if (value != playingPosition) {
            playingPosition = value
            getPlaybackCollectStatus()
        }
    }

    private fun observeRxBusEvent() {
        addDisposableObserver(
            RxBus.getInstance().toObserverable()
                    .subscribe(
                            {
                                // 1216: playback data refresh event
                                if (it.code == ActionType.RXBUS_EVENT_PAY_SUCCESS) {
                                    // The content may carry a prefix, for example "x:abc" becomes
                                    // "abc", and a plain "abc" is kept. Only the second segment is
                                    // taken, so "a:b:c" yields "b".
                                    var paidUuid: String? = it.content as String?
                                    if (paidUuid != null && paidUuid.contains(":")) {
                                        paidUuid = paidUuid.split(":")[1]
                                    }
                                    // Only payments for this playback reload the outline. Payment
                                    // events for other playbacks are ignored.
                                    if (paidUuid == uuid) {
                                        loadOutLine()
                                    }
                                }
                            }
                    )
        )
    }
}
