/*
 * Logs a user in from a portal cookie string and watches the RxBus for the event that closes the
 * login screen. getAccessToken splits the cookie on semicolons and pulls out the user name and
 * session id with LoginUtil. It then calls logInUsingEmail inside Observable.create, applying
 * RxTools.ioToMain, and either opens the home page or shows the failure message.
 */
package org.soltenex.mobile.view.business.login.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.model.api.authentication.AuthResponse
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.model.data.ProfileModel
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Observable
import org.soltenex.mobile.view.business.login.contract.IUniportalLoginView
import org.soltenex.mobile.view.business.login.utils.LoginUtil

class UniportalLoginPresenter : BaseRxPresenter<IUniportalLoginView>() {

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        //订阅事件
        addDisposableObserver(RxBus.getInstance().toObserverable()
            .subscribe { event ->
                if (event.code == ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY) {
                    mView.finishActivity()
                }
            })
    }

    /**
     * 获取token
     */
    fun getAccessToken(cookie: String?) {
        // A null or empty cookie fails at once with a null message and makes no login call.
        if (cookie.isNullOrEmpty()) {
            mView.showLoginFail(null)
            return
        }
        addDisposableObserver(
            Observable.create<ProfileModel> { emitter ->
                val instance: LoginAPI = LoginAPI.getInstance()
                // Trailing empty pieces are dropped, so "a=1;b=2;" yields ["a=1", "b=2"].
                val cookieParts = cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // 登录用户名
                val accountId = LoginUtil.getLoginUserName(cookieParts)
                // session ID
                val sessionId = LoginUtil.getLoginSessionId(cookieParts)
                // Both values must be non-empty. Otherwise the exception has no message, and
                // showLoginFail receives null.
                if (accountId.isNotEmpty() && sessionId.isNotEmpty()) {
                    val result: AuthResponse =
                        instance.logInUsingEmail(accountId, sessionId)
                    if (result.isSuccess) {
                        // 访问成功
                        emitter.onNext(result.profile)
                    } else {
                        emitter.onError(IllegalStateException(result.error))
                    }
                } else {
                    emitter.onError(IllegalStateException())
                }
            }.compose(RxTools.ioToMain())
                .subscribe(
                    { t -> mView.goToHomePage() },
                    { e -> mView.showLoginFail(e.message) })
        )
    }
}
