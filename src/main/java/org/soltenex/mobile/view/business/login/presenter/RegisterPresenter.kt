/*
 * Drives a registration web page and turns the cookies it leaves behind into an app login.
 * initData reads the start address from the bundle and builds the portal and dashboard addresses
 * from the configured API host, then asks the view to set up its WebView, which uses
 * registerWebViewClient. When the dashboard page finishes loading, the client checks the cookie
 * with loginSuccess, stores it and calls loginEmail. loginEmail reads the stored cookie back on an
 * IO thread, pulls out the user name and session id, logs in, and reports the outcome to the view
 * on the main thread. Reaching the portal page instead sends the view back.
 */
package org.soltenex.mobile.view.business.login.presenter

import android.app.Application
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.model.data.ProfileModel
import com.ralmeren.model.http.HttpStatusException
import com.ralmeren.utils.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.contract.IRegisterView
import org.json.JSONException
import org.json.JSONObject

/**
 * 注册页面的presenter
 */
class RegisterPresenter : BaseRxPresenter<IRegisterView>() {

    private val loginAPI: LoginAPI by lazy { LoginAPI.getInstance() }
    private val uniportalLoginPrefs: UniportalLoginPrefs by lazy { UniportalLoginPrefs.getInstance() }

    /**
     * Filled only by initData from the "register_url" bundle key; stays null when no bundle is
     * given.
     */
    var targetUrl: String? = null
    /**
     * Built in initData and compared by exact string equality in onPageFinished.
     */
    private var portalUrl: String? = null
    private var dashboardPageUrl: String? = null

    val logger: Logger = Logger("RegisterPresenter")

    val context: Application = BaseApplication.getApplication()

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        val config = Config.getInstance()
        val baseUrl = config.getApiHostURL()

        // With a null bundle no address is set and initWebView is not called.
        bundle?.let {
            targetUrl = it.getString("register_url")
            // For an API host "H" this gives "H/portal/" and "H/dashboard".
            portalUrl = baseUrl + "/portal/"
            dashboardPageUrl = baseUrl + "/dashboard"

            mView.initWebView()
        }
    }

    /**
     * 注册页面的WebViewClient，进入dashboard页面时根据cookie登录
     */
    val registerWebViewClient: WebViewClient by lazy {
        object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i("tiaoshi", "here:" + url)
                // Called for every finished page, before the address is checked.
                mView.loadFinished()
                // Exact equality, so "H/dashboard/" or "H/dashboard?x=1" do not trigger the login.
                if (url == dashboardPageUrl) {
                    val cookie = CookieManager.getInstance().getCookie(url)
                    if (!loginSuccess(cookie)) {
                        // The failure feedback is posted to a Handler on the current thread's
                        // looper, so it runs after this callback returns.
                        Handler().post {
                            logger.debug("Cookie无效")
                            Toast.makeText(
                                    context,
                                    R.string.uniportal_login_fail,
                                    Toast.LENGTH_SHORT
                            ).show()
                            mView.resetLoginState()
                        }
                    } else {
                        // Order matters: loginEmail takes no cookie argument and reads the cookie
                        // back from uniportalLoginPrefs, so it must be saved first.
                        uniportalLoginPrefs.saveUserLoginCookie(cookie)
                        loginEmail()
                    }
                } else if (url == portalUrl) {
                    mView.goBack()
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                mView.onReceivedError()
            }

            /**
             * Cancels the page load for any certificate error, without notifying the view.
             */
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }
        }
    }

    /**
     * 判断用户的cookie是否正确
     * @param cookieStr
     */
    fun loginSuccess(cookieStr: String): Boolean {
        try {
            cookieStr.let {
                // Returns true only when the cookie holds one of the three user-info markers and
                // the first item naming a logged-in flag has the value "true" in any letter case.
                // For example, "...; ilxpub-logged-in=true" gives true, "=yes" gives false, and a
                // cookie with no flag item gives false.
                if (!TextUtils.isEmpty(it) && (it.contains("edx-user-info") || it.contains("ilxpub-user-info") || it.contains("elearningxtest-user-info"))) {
                    val cookieItems = it.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    return if (cookieItems.isEmpty()) {
                        false
                    } else {
                        for (cookieItem in cookieItems) {
                            //如果在cookie里读到ilxpub-logged-in字段，且为true，则登录成功！
                            if (cookieItem.contains("ilxpub-logged-in") || cookieItem.contains("elearningxtest-logged-in")) {
                                // Takes the text after the last "=", so "x=y=true" still yields
                                // "true".
                                return java.lang.Boolean.valueOf(
                                        cookieItem.substring(cookieItem.lastIndexOf("=") + 1)
                                )
                            }
                        }
                        false
                    }
                }

            }
        } catch (e: Exception) {
            // Any exception is logged and treated as not logged in.
            logger.error(e)
            return false
        }
        return false
    }

    /**
     * 用cookie中的用户名和sessionId登录
     */
    fun loginEmail() {
        Observable.create(ObservableOnSubscribe<ProfileModel> { subscriber ->
            //执行成功调用subscribe.onNext, 执行失败则调用subscriber.onError
            val cookie = uniportalLoginPrefs.userLoginCookie
            val cookieInfo = cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var userName = ""
            var sessionname = ""
            // Items are checked in cookie order and each match overwrites the earlier value, so
            // when several user-info or session items are present, the last one wins.
            for (info in cookieInfo) {
                if (info.contains("edx-user-info")) {
                    userName = getUserNameFromCookie(info)
                }
                if (info.contains("ilxpub-user-info") || info.contains("elearningxtest-user-info")) {
                    userName = getUserNameFromCookie(info)
                }
                if (info.contains("edxsessionid")) {
                    sessionname = getSessionIdFromCookie(info)
                }
                if (info.contains("ilxpub_sessionid")) {
                    sessionname = getSessionIdFromCookie(info)
                }
                if (info.contains("elearningxtest_sessionid")) {
                    sessionname = getSessionIdFromCookie(info)
                }
            }
            // If either value is empty or the login reports failure, onError gets the failure.
            // Exceptions thrown in this block, such as JSONException, reach onError too.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(sessionname)) {
                val result = loginAPI.logInUsingEmail(userName, sessionname)
                if (result.isSuccess) {
                    subscriber.onNext(result.profile)
                } else {
                    subscriber.onError(Exception("Login failed"))
                }
            } else {
                subscriber.onError(Exception("Missing user name or session id"))
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<ProfileModel>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The subscription is handed to addDisposableObserver instead of being
                        // kept here.
                        addDisposableObserver(d)
                    }

                    override fun onNext(t: ProfileModel) {
                        super.onNext(t)
                        logger.debug("登录成功")
                        mView.goToHomePage()
                    }

                    override fun onError(throwable: Throwable) {
                        logger.error(throwable)
                        // A 400 status shows the no-permission toast. Any other status, or any
                        // other throwable, shows the view's generic failure message.
                        if (throwable is HttpStatusException) {
                            if (throwable.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                Toast.makeText(
                                        context,
                                        R.string.uniportal_login_fail_no_permission,
                                        Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                mView.showLoginFailMessage()
                            }
                        } else {
                            mView.showLoginFailMessage()
                        }
                        // Runs after every error, whichever message was shown.
                        mView.resetLoginState()
                    }
                })
    }

    /**
     * 获取用户名
     * @param userinfoCookieItem
     */
    @Throws(JSONException::class)
    private fun getUserNameFromCookie(userinfoCookieItem: String): String {
        // Trace: the item `a="{\"username\": \"bob\"\054 \"x\": 1}"` becomes `"{\"username\":
        // \"bob\",\"x\": 1}"` once the text after the first "=" is taken and that escape becomes a
        // comma. Dropping the outer quotes and unescaping gives {"username": "bob","x": 1}, so the
        // result is "bob".
        val encryptedBody = userinfoCookieItem.substring(userinfoCookieItem.indexOf("=") + 1)
                .replace("\\054 ", ",")
        val encodeUserinfo = encryptedBody.substring(1, encryptedBody.length - 1).replace("\\\"", "\"")

        val userinfo = JSONObject(encodeUserinfo)
        // A missing "username" key throws JSONException, and a non-string value throws
        // ClassCastException.
        return userinfo.get("username") as String
    }

    /**
     * 获取sessionId
     * @param sessionCookieItem
     */
    private fun getSessionIdFromCookie(sessionCookieItem: String): String {
        // Trace: ` sid="a|b|c"` becomes "sid=a|b|c", then "a|b|c", then ["a","b","c"], so the
        // result is "b". A value with fewer than two "|" parts throws
        // ArrayIndexOutOfBoundsException.
        val encryptedBody = sessionCookieItem.replace("\"", "").trim { it <= ' ' }
        val edxSessionId = encryptedBody.substring(encryptedBody.indexOf("=") + 1)
        val guidVersionTime = edxSessionId.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return guidVersionTime[1]
    }
}
