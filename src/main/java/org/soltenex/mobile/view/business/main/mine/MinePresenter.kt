/*
 * Drives the "mine" screen. For users who are not visitors, initData loads the account, the
 * profile-completeness percentage, the coupon count and the certificate total, and pushes each
 * result to the view. It then listens on the RxBus for profile, name, login and logout events, so
 * a visitor who later logs in runs the same initUser sequence. Rx subscriptions are registered
 * through addDisposableObserver, while the certificate requests run as coroutines tied to this
 * presenter's Job.
 */
package org.soltenex.mobile.view.business.main.mine

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.ktx.launchWithoutError
import com.huawei.common.utils.other.NumberHelper
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.api.user.UserAPI

class MinePresenter : BaseRxPresenter<IMyFragmentView>(), CoroutineScope {

    // One job per presenter so that detachView cancels the coroutines it started
    private val job = Job()

    /**
     * Coroutines in this scope run on Dispatchers.Main, so view callbacks issued after an await
     * happen on the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val userAPI : UserAPI by lazy { UserAPI.getInstance() }
    private val loginPrefs : LoginPrefs by lazy { LoginPrefs.getInstance() }
    private val homeApi   : HomeApi by lazy {  HomeApi.getInstance() }
    internal val otherApi    : OtherApi  by lazy {  OtherApi.getInstance()  }

    val userName : String?
        get() = loginPrefs.username

    val isVisitor : Boolean
        get() = loginPrefs.isVisitor

    override fun initData(bundle: Bundle?) {
        // Visitors skip all account requests, but the bus observer below is still registered.
        if(!isVisitor) {
            initUser()
        }
        observeRxBusEvent()
    }

    private fun initUser() {
        // Passing true is the only call here, so the view may reuse a cached image.
        getAccount(true)
        getUserInformation()
        getCouponAccount()
        getCertificatCount()
    }

    @SuppressLint("CheckResult")
    private fun getAccount(useImageCache: Boolean) {
        addDisposableObserver(userAPI.getAccount(userName).subscribe {
            // A null userName stores the image and staff flag under an empty-string key.
            loginPrefs.setProfileImage(userName ?: "", it.profileImage)
            loginPrefs.setIsStaff(userName ?: "", it.isStaff)
            /**
             * 保存用户的真实姓名
             */
            loginPrefs.saveFullName(it.name)
            loginPrefs.saveNickName(it.nickName)
            mView.initUserName(it.nickName ?: "")
            mView.initUserBio(it.bio ?: "")
            // Without an image, initUserImage is not called and the view keeps whatever it already
            // shows.
            if (it.profileImage.hasImage()) {
                mView.initUserImage(it.profileImage.imageUrlFull ?: "", useImageCache)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getUserInformation() {
        addDisposableObserver(userAPI.getUserInformation().subscribe {
            val degreeOfPerfection = NumberHelper.parseFloat(it.degreeOfPerfection)
            mView.initInformationPercent(degreeOfPerfection)
        })
    }

    @SuppressLint("CheckResult")
    private fun getCouponAccount() {
        addDisposableObserver(homeApi.getCouponCount().subscribe {
            // Zero or negative counts leave the view's current coupon count untouched.
            if (it > 0) {
                mView.updateCouponCount(it)
            }
        })
    }

    private fun getCertificatCount() {
        launchWithoutError {
            // Both requests start concurrently inside one scope. If either throws, the other is
            // cancelled and no count is shown. Missing paginators count as 0, so 2 course
            // certificates plus a null program result display 2.
            coroutineScope {
                val courseCertificate = async { otherApi.getCerficateResult("course", 1) }
                val programCertificate = async { otherApi.getCerficateResult("program", 1) }
                val courseNumber = courseCertificate.await().paginators?.certificateNumber ?: 0
                val programNumber = programCertificate.await().paginators?.certificateNumber ?: 0
                mView.updateCertificateCount(courseNumber + programNumber)
            }
        }
    }

    private fun observeRxBusEvent() {
        addDisposableObserver(RxBus.getInstance().toObserverable().subscribe {
            // Codes not listed here are ignored. The casts assume the sender posts a Uri or a
            // String for those codes, and anything else throws inside the subscriber.
            when (it.code) {
                // profile image changed
                ActionType.RXBUS_EVENT_UPDATE_PROFILE_PHOTO -> mView.resetUserProfile(it.content as Uri)
                // nickname changed
                ActionType.RXUBS_EVENT_UPDATE_NAME -> mView.initUserName(it.content as String)
                // personal information modified
                ActionType.RXUBS_EVENT_UPDATE_PERCENT -> getUserInformation()
                // logged in
                ActionType.RXBUS_EVENT_LOGGED -> initUser()
                // logged out
                ActionType.RXBUS_EVENT_LOGOUT -> mView.onLogout()
            }
        })
    }

    override fun detachView() {
        super.detachView()
        // This cancels the job, which stops pending certificate requests, and the scope cannot
        // launch again afterwards.
        cancel()
    }
}
