package org.soltenex.mobile.view.business.main.home.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.base.BaseApplication
import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.view.business.main.home.contract.IHomeLive
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil

/**
 * Loads the live hub: the latest lives, the first page of playbacks and the time zone list.
 */
class HomeLivePresenter : BaseRxPresenter<IHomeLive>() {
    companion object {
        private const val LIVE_PAGE_SIZE = 10
        private const val PLAYBACK_PAGE_SIZE = 10
    }

    private val homeApi by lazy { HomeApi.getInstance() }

    override fun initData(extras: Bundle?) {
        requestData()
    }

    override fun retry() {
        super.retry()
        requestData()
    }

    private fun requestData() {
        // A failed live request shows the page without the live section.
        addDisposableObserver(homeApi.getLatestLive(LIVE_PAGE_SIZE).subscribe({
            mView.getLatestLives(it.results)
        }, {
            mView.getLatestLives(null)
        }))
        addDisposableObserver(homeApi.getPlaybackLive(1, PLAYBACK_PAGE_SIZE).subscribe({
            if (it.results.isNullOrEmpty()) {
                mView.playbackLivesEmpty()
            } else {
                mView.getPlaybackLives(it)
            }
        }, {
            mView.playbackLivesEmpty()
        }))
        addDisposableObserver(ReadJsonUtil.getTimeZoneList(BaseApplication.getApplication()).subscribe({
            mView.initTimeZoneList(it)
        }, {
            mView.initTimeZoneList(null)
        }))
    }
}
