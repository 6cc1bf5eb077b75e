/*
 * Loads each home page section from HomeApi as its own subscription, and each section's result
 * goes to the view as soon as it arrives, in no fixed order. Every subscription is added through
 * addDisposableObserver. initData first subscribes to the RxBus events and then loads every
 * section with useStaleCache true. retry loads them all again with the flag false. Most sections
 * only log a failure. The program list instead hands its failure to the view, and the live section
 * falls back to playbacks.
 */
package org.soltenex.mobile.view.business.main.home.presenter

import android.os.Bundle
import android.util.Log

import com.huawei.common.base.mvp.BaseRxPresenter
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.view.business.main.home.contract.IFragmentHomeView
import org.soltenex.mobile.view.business.main.home.fragment.HomeFragment

/**
 * Loads the sections of the home page. The first load may use the offline cache, a pull-to-refresh
 * (retry) asks the server again. The user's learning row and unread messages load only for a
 * logged-in user, and again after a login.
 */
class HomeFragmentPresenter : BaseRxPresenter<IFragmentHomeView>() {

    companion object {
        private const val TAG = "HomeFragmentPresenter"
        /**
         * Used both as the number of coming lives asked for and as the size of the first page of
         * playbacks.
         */
        private const val LIVE_PAGE_SIZE = 5
    }

    private val homeApi: HomeApi by lazy {
        HomeApi.getInstance()
    }

    /**
     * Read on every call, so a login or logout changes which sections load without needing a new
     * presenter.
     */
    private fun isVisitor() = LoginPrefs.getInstance().isVisitor

    override fun initData(bundle: Bundle?) {
        observeRxBusEvent()
        loadData(true)
    }

    override fun retry() {
        loadData(false)
    }

    /**
     * getLiveList takes no cache flag, so the live section gets the same call on the first load
     * and on a retry.
     */
    private fun loadData(useStaleCache: Boolean) {
        getHomeBanner(useStaleCache)
        getSubportalList(useStaleCache)
        getProgramList(useStaleCache)
        getLiveList()
        getHotCourseList(useStaleCache)
        getNewCourseList(useStaleCache)
        loadUserData(useStaleCache)
    }

    /**
     * A visitor gets neither the learning row nor the unread count. The login event calls this
     * with false, so that row is asked for again after a login.
     */
    private fun loadUserData(useStaleCache: Boolean) {
        if (!isVisitor()) {
            getLearningCourseList(useStaleCache)
            getUnreadMessageCount()
        }
    }

    private fun getHomeBanner(useStaleCache: Boolean) {
        addDisposableObserver(homeApi.getHomeBanner(useStaleCache).subscribe({
            mView.getHomeBannerSuccess(it)
        }, ::logError))
    }

    private fun getSubportalList(useStaleCache: Boolean) {
        addDisposableObserver(homeApi.getSubportalList(useStaleCache).subscribe({
            // take keeps at most SUBPORTAL_MAX_COUNT portals, e.g. the first of them when more
            // come back. A null items list reaches the view as null.
            mView.refreshSubportalSuccess(it.items?.take(HomeFragment.SUBPORTAL_MAX_COUNT))
        }, ::logError))
    }

    private fun getProgramList(useStaleCache: Boolean) {
        addDisposableObserver(homeApi.getProgramList(useStaleCache).subscribe({
            mView.refreshProgramSuccess(it.objects?.results)
        }, {
            mView.refreshProgramListFailed(it)
        }))
    }

    /**
     * The live section shows the coming lives; when there are none it shows the playbacks.
     */
    private fun getLiveList() {
        addDisposableObserver(homeApi.getLatestLive(LIVE_PAGE_SIZE).subscribe({
            // Both a null and an empty results list lead to the playbacks, and so does an error.
            if (it.results.isNullOrEmpty()) {
                getPlaybackList()
            } else {
                mView.refreshLiveListSuccess(it.results.toMutableList())
            }
        }, {
            logError(it)
            getPlaybackList()
        }))
    }

    private fun getPlaybackList() {
        addDisposableObserver(homeApi.getPlaybackLive(1, LIVE_PAGE_SIZE).subscribe({
            mView.refreshPlaybackList(it.results?.toMutableList())
        }, ::logError))
    }

    private fun getHotCourseList(useStaleCache: Boolean) {
        addDisposableObserver(homeApi.getHotCourseList(useStaleCache).subscribe({
            mView.refreshHotCourseList(it)
        }, ::logError))
    }

    private fun getNewCourseList(useStaleCache: Boolean) {
        addDisposableObserver(homeApi.getNewCourseList(useStaleCache).subscribe({
            mView.refreshNewCourseList(it)
        }, ::logError))
    }

    private fun getLearningCourseList(useStaleCache: Boolean) {
        // Asks for page 1, passing null for the last two arguments.
        addDisposableObserver(homeApi.getEnrolledCourseList(useStaleCache, 1, null, null).subscribe({
            mView.refreshLearningCourseSuccess(it.results)
        }, ::logError))
    }

    private fun getUnreadMessageCount() {
        addDisposableObserver(homeApi.getUnreadMessageCount().subscribe({
            mView.setUnreadMessageNumber(it)
        }, ::logError))
    }

    private fun observeRxBusEvent() {
        // A logout only tells the view. A count update asks for the count again only when the user
        // is not a visitor.
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe { event ->
            when (event.code) {
                // logged in
                ActionType.RXBUS_EVENT_LOGGED -> loadUserData(false)
                // logged out
                ActionType.RXBUS_EVENT_LOGOUT -> mView.onLogout()
                // messages read or deleted
                ActionType.RXBUS_MESSAGE_COUNT_UPDATE -> if (!isVisitor()) getUnreadMessageCount()
            }
        })
    }

    private fun logError(e: Throwable) {
        Log.w(TAG, e.toString())
    }
}
