/*
 * Runs an SMS-code login screen whose sign-in happens inside a WebView. initData takes the phone
 * number, country code and request URL from the Bundle, builds the login, dashboard and register
 * URLs from the configured host, asks the view to set up its WebView and starts the 60-second
 * resend countdown. smsWebViewClient sends register pages to the view. When the dashboard page
 * finishes loading, it checks the cookies, saves them, pulls a user name and session id out of
 * them and calls logInUsingEmail on an IO thread. Every Rx subscription is handed to
 * addDisposableObserver, and the URL fields stay null until initData has run.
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
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.model.data.ProfileModel
import com.ralmeren.utils.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.contract.ISMSInputView
import org.json.JSONObject
import com.ralmeren.model.http.HttpStatusException

class SMSInputPresenter : BaseRxPresenter<ISMSInputView>() {
    val logger = Logger("SMSInput")
    /**
     * Lazy, so the API instance is first fetched by whichever runs first: senSMSCode on the
     * caller's thread or the login block on an IO thread.
     */
    internal val loginAPI by lazy { LoginAPI.getInstance() }
    internal val mContext: Application = BaseApplication.getApplication()

    var currentUrl: String? = null
    /**
     * This file only clears isDoingLogin and isPageReady, in onReceivedError.
     */
    var isDoingLogin = false
    var isPageReady: Boolean = false
    var phoneNumber: String? = null
    var countryCode: String? = null
    /**
     * Set only by initData; the WebViewClient compares loaded URLs against these fields, so they
     * must be filled before the WebView loads pages.
     */
    internal var dashboardPageUrl: String? = null
    internal var registerUrl: String? = null
    internal var registerSelectUrl: String? = null
    var requestUrl: String? = null
    var uniportalLoginUrl: String? = null

    /**
     * Built lazily once and reused, so every WebView given this client shares the presenter's URL
     * fields and view.
     */
    val smsWebViewClient: WebViewClient by lazy {
        object : WebViewClient() {
            /**
             * This string overload and the request overload below apply the same rule: a register
             * URL goes to showNewRegister, and returning true stops the WebView from loading it
             * itself.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == registerUrl || url == registerSelectUrl) {
                    mView.showNewRegister(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives a null url here.
                val url = request?.getUrl()?.toString()
                if (url == registerUrl || url == registerSelectUrl) {
                    mView.showNewRegister(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                currentUrl = url
                // These scripts only reach native code if window.GET_HTML exists in the page; if
                // no element has the id prompt1 or login, the script fails inside the page.
                view?.loadUrl("javascript:window.GET_HTML.showPrompt('$url', document.getElementById('prompt1').innerHTML)")
                view?.loadUrl("javascript:window.GET_HTML.findPageLoginButton(document.getElementById('login').value)")
                Log.i("tiaoshi", "smsInput:$url")
                // Only an exact match on the dashboard URL starts the native login; the cookie
                // string is read for that same URL.
                if (url == dashboardPageUrl) {
                    val cookieStr = CookieManager.getInstance().getCookie(url)
                    if (loginSuccess(cookieStr)) {
                        //保存cookie
                        UniportalLoginPrefs.getInstance().saveUserLoginCookie(cookieStr)
                        //登录
                        Observable.create(ObservableOnSubscribe<ProfileModel> { e ->
                            var userName = ""
                            var sessionID = ""
                            // Items are matched with contains, so a later matching item overwrites
                            // an earlier one; with both edxsessionid and ilxpub_sessionid present,
                            // the one appearing last in the string wins.
                            for (cookieItem in cookieStr.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
                                if (cookieItem.contains("edx-user-info")) {
                                    userName = getUserNameFromCookie(cookieItem)
                                }
                                if (cookieItem.contains("ilxpub-user-info")) {
                                    userName = getUserNameFromCookie(cookieItem)
                                }
                                if (cookieItem.contains("elearningxtest-user-info")) {
                                    userName = getUserNameFromCookie(cookieItem)
                                }
                                if (cookieItem.contains("edxsessionid")) {
                                    sessionID = getSessionIdFromCookie(cookieItem)
                                }
                                if (cookieItem.contains("ilxpub_sessionid")) {
                                    sessionID = getSessionIdFromCookie(cookieItem)
                                }
                                if (cookieItem.contains("elearningxtest_sessionid")) {
                                    sessionID = getSessionIdFromCookie(cookieItem)
                                }
                            }
                            // Only a successful login emits a profile. A missing name or session,
                            // or a failed result, signals an error, so onError shows the failure
                            // and runs resetLoginState.
                            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(sessionID)) {
                                // Blocking call made on the Schedulers.io thread. An exception
                                // thrown by the cookie parsers above is caught by
                                // Observable.create and delivered to onError below.
                                val loginResult = loginAPI.logInUsingEmail(userName, sessionID)
                                if (loginResult.isSuccess) {
                                    e.onNext(loginResult.profile)
                                    e.onComplete()
                                } else {
                                    e.onError(Exception("Login failed"))
                                }
                            } else {
                                e.onError(Exception("Missing user name or session id"))
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : SimpleObserver<ProfileModel>() {
                                    override fun onSubscribe(d: Disposable) {
                                        super.onSubscribe(d)
                                        // Registering the disposable lets the presenter cancel the
                                        // pending login, so no callback reaches the view after it
                                        // is disposed.
                                        addDisposableObserver(d)
                                    }

                                    override fun onNext(t: ProfileModel) {
                                        super.onNext(t)
                                        logger.debug("登录成功")
                                        mView.goToHomePage()
                                    }

                                    override fun onError(throwable: Throwable) {
                                        logger.error(throwable)
                                        // An HTTP 400 from the login call is shown as a
                                        // missing-permission toast, and any other failure uses the
                                        // view's message. Both paths then reset the login state.
                                        if (throwable is HttpStatusException && throwable.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                            Toast.makeText(mContext, R.string.uniportal_login_fail_no_permission, Toast.LENGTH_SHORT).show()
                                        } else {
                                            mView.showLoginFailMessage()
                                        }
                                        mView.resetLoginState()
                                    }

                                })
                    } else {
                        // Cookie无效
                        Handler().post {
                            logger.debug("Cookie无效")
                            Toast.makeText(mContext, R.string.uniportal_login_fail, Toast.LENGTH_SHORT).show()
                            mView.resetLoginState()
                        }
                    }
                }
            }

            /**
             * Also fires for failed sub-resources of a page, not just the main frame, and each
             * time it clears both flags and notifies the view.
             */
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                isDoingLogin = false
                isPageReady = false
                mView.onReceivedError()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Default handling cancels loading on certificate errors
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    /**
     * A null bundle leaves phone number, country code and request URL null, and the view is not
     * told a phone number, but the URLs, WebView setup and countdown still run.
     */
    override fun initData(bundle: Bundle?) {
        if (null != bundle) {
            phoneNumber = bundle.getString("login_phone_number")
            countryCode = bundle.getString("login_country_code")
            requestUrl = bundle.getString("request_url")
            mView.initPhoneNumber(phoneNumber)

        }
        uniportalLoginUrl = "${getHostUrl()}/auth/login/tpa-saml/?auth_entry=login&next=%2Fdashboard&idp=uniportal"
        dashboardPageUrl = "${getHostUrl()}/dashboard"
        registerUrl = "${getHostUrl()}/register"
        registerSelectUrl = "${getHostUrl()}/portal/register_select"
        // The URLs are assigned before initWebView so the client has values to compare against as
        // soon as pages load.
        mView.initWebView()
        countDownSMSCode()
    }

    private fun getHostUrl(): String {
        return Config.getInstance().apiHostURL
    }

    /**
     * Requires one of the three user-info names, then returns the flag from the first item naming
     * ilxpub-logged-in or elearningxtest-logged-in. The text after the last '=' goes to
     * Boolean.valueOf: " ilxpub-logged-in=true" gives true, while "1" or "yes" give false. An edx
     * logged-in cookie is never checked, and having no flag item returns false.
     */
    fun loginSuccess(cookieStr: String): Boolean {
        try {
            if (!TextUtils.isEmpty(cookieStr) && (cookieStr.contains("edx-user-info")
                            || cookieStr.contains("ilxpub-user-info") || cookieStr.contains("elearningxtest-user-info"))) {
                val cookies = cookieStr.split(";".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                if (cookies.isEmpty()) {
                    return false
                } else {
                    for (cookie in cookies) {
                        if (cookie.contains("ilxpub-logged-in") || cookie.contains("elearningxtest-logged-in")) {
                            val loggedIn = cookie.substring(cookie.lastIndexOf("=") + 1)
                            return java.lang.Boolean.valueOf(loggedIn)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is only logged and the method falls through to return false.
            logger.error(e)
        }
        return false
    }

    /**
     * Example: ` edx-user-info="{\"username\": \"ann\"\054 \"id\": 7}"` becomes, after the first
     * '=' and the \054 replacement, `"{\"username\": \"ann\",\"id\": 7}"`. Dropping the outer
     * quotes and unescaping gives `{"username": "ann","id": 7}`, so it returns "ann". A value
     * shorter than two characters, bad JSON or a non-string username throws.
     */
    private fun getUserNameFromCookie(cookieItem: String): String {
        var userName: String
        userName = cookieItem.substring(cookieItem.indexOf("=") + 1)
        userName = userName.replace("\\054 ", ",")
        userName = userName.substring(1, userName.length - 1)
        userName = userName.replace("\\\"", "\"")
        val jsonObject = JSONObject(userName)
        return jsonObject.get("username") as String
    }

    /**
     * Example: ` edxsessionid="1|abc|z"` has its quotes removed and is trimmed, and the part after
     * the first '=' is "1|abc|z". That splits to [1, abc, z], so it returns "abc". A value with no
     * '|' throws an index exception.
     */
    private fun getSessionIdFromCookie(cookieItem: String): String {
        var sessionID: String
        sessionID = cookieItem.replace("\"", "")
        sessionID = sessionID.trim { it <= ' ' }
        sessionID = sessionID.substring(sessionID.indexOf("=") + 1)
        sessionID = sessionID.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        return sessionID
    }


    /**
     * take(61) gives ticks 0..60, which map to 60 down to 0, so the view gets 60 in onSubscribe,
     * then 60..0 once per second, then is re-enabled in onComplete.
     */
    private fun countDownSMSCode() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61).map { 60 - it }
                .compose(RxTools.ioToMain())
                .subscribe(object : SimpleObserver<Long>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposableObserver(d)
                        // Disables resend at once, before the first tick is delivered on the main
                        // thread.
                        mView.resendSMSCodeStatus(false, 60)
                    }

                    override fun onNext(t: Long) {
                        super.onNext(t)
                        mView.resendSMSCodeStatus(false, t.toInt())
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mView.resendSMSCodeStatus(true, 0)
                    }
                })
    }

    /**
     * No scheduler is applied here, so which thread the callbacks run on depends on the Observable
     * that sendSMSCode returns.
     */
    fun senSMSCode(phoneNumber: String?, countryCode: String?) {
        loginAPI.sendSMSCode(countryCode, phoneNumber)
                .subscribe(object : SimpleObserver<String>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposableObserver(d)
                        mView.showWaitDialog()
                    }

                    override fun onNext(t: String) {
                        super.onNext(t)
                        mView.dismissWaitDialog()
                        // The reply is parsed as a number. A result of -1 shows the reply text
                        // itself, 0 restarts the countdown with a success toast, and any other
                        // value only closes the wait dialog.
                        val result = NumberHelper.parseInt(t)
                        when {
                            result == -1 -> // 显示err信息
                                ToastUtils.toastCenterShort(mContext, t)
                            result == 0 -> {
                                // 发送成功后，倒数60秒
                                countDownSMSCode()
                                ToastUtils.toastCenterShort(mContext, mContext.getString(R.string.get_smscode_success))
                            }
                        }
                    }

                    // A failed request closes the dialog and shows a generic failure without
                    // restarting the countdown, so the resend state from the last countdown stays
                    // as it is.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView.dismissWaitDialog()
                        ToastUtils.toastCenterShort(mContext, mContext.getString(R.string.get_smscode_failed))
                    }
                })
    }


}
