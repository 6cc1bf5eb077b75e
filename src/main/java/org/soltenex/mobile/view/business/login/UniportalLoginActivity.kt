/*
 * Runs a WebView login against the configured API host and hands the result to the presenter. The
 * nested WebViewClient never touches the activity itself: it posts messages to the activity's
 * Handler, and handleMessage turns them into a presenter call or navigation. A finished dashboard
 * page with a valid cookie saves that cookie and asks the presenter for an access token. The
 * register URLs are sent to the native register screen instead of loading. goToHomePage and
 * showLoginFail are the view callbacks that end a login attempt.
 */
package org.soltenex.mobile.view.business.login

import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.huawei.common.utils.other.Language
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.utils.common.QRResultProcess
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import kotlinx.android.synthetic.main.activity_vmall_login.*

import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.login.contract.IUniportalLoginView
import org.soltenex.mobile.view.business.login.presenter.UniportalLoginPresenter
import org.soltenex.mobile.view.business.login.utils.LoginUtil

/**
 * Login for Uniportal
 *
 */
class UniportalLoginActivity : BaseMvpActivity<UniportalLoginPresenter>(), IUniportalLoginView, Handler.Callback {
    /**
     * The next parameter sends the browser to /dashboard after login, which is the exact URL
     * onPageFinished watches to detect success.
     */
    private var uniportalLoginUrl: String = "${Config.getInstance().apiHostURL}/auth/login/tpa-saml/?auth_entry=login&next=%2Fdashboard&idp=uniportal"
    private var requestUrl: String? = null //登录前保存的深度链接
    /**
     * Created in initData and set to null in onDestroy after its queue is emptied.
     */
    private var handler: Handler? = null
    override fun initViews() {
        setScreenCaptureEnable(false)
        // Must run before the client is built below, because the client captures the handler at
        // construction; if it ran later, the client would hold null and every message would be
        // dropped by handler?.send.
        initData()
        // 开启webview的debug工具 chrome://inspect/#devices
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        web_view.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    loading_progress.progress = newProgress
                    // The bar hides at 100 and shows again as soon as the next load reports
                    // progress.
                    loading_progress.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
            webViewClient = UniportalClient(this@UniportalLoginActivity.handler)
            settings.javaScriptEnabled = true
            settings.blockNetworkImage = false
            // Neither passwords nor form input typed into the login page are stored by the
            // WebView.
            settings.savePassword = false
            settings.saveFormData = false
            settings.domStorageEnabled = true //设置webview可以使用localStorage
            settings.userAgentString = AppConstant.getUserAgent()
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //https页面可以加载http图片等被动资源

            loadUrl(uniportalLoginUrl)
        }
    }

    private fun initData() {
        handler = Handler(this)
        requestUrl = intent.getStringExtra("request_url")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping every pending message and callback keeps handleMessage from running on a
        // destroyed activity.
        handler?.run {
            removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun initListeners() {
        titleView.leftImageButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * A nested (not inner) class, so it holds no reference to the activity and reaches it only
     * through the handler.
     */
    private class UniportalClient(private val handler: Handler?) : WebViewClient() {
        private val hostUrl = Config.getInstance().apiHostURL
        private val registerUrl = "${hostUrl}/register"
        private val dashboardPageUrl = "${hostUrl}/dashboard"
        private val registerSelectUrl = "${hostUrl}/portal/register_select"
        private val uniportalLoginPrefs = UniportalLoginPrefs.getInstance()

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            Log.d(TAG, "shouldOverrideUrlLoading: $url")
            // Only this SSO prefix is rewritten; with a Chinese locale, "...?redirect=x" gains
            // "&lang=zh", and "...lang=en&..." becomes "...lang=zh&...".
            if (url.startsWith("https://sso.example/login/?redirect")) {
                //按当前语言补充或替换lang参数
                val uriBuilder = request?.url?.buildUpon()
                val lang = if (Language.isZHLanguage()) "zh" else "en"
                val originalLang = request?.url?.getQueryParameter("lang")
                // A lang parameter that is present but empty also takes the append branch.
                val rewrittenUrl = if (originalLang.isNullOrEmpty()) {
                    //缺少lang参数
                    uriBuilder?.appendQueryParameter("lang", lang)
                    uriBuilder?.build().toString()
                } else {
                    // The regex replaces every lang= pair found anywhere in the URL string.
                    url.replace("(lang=[^&]*)".toRegex(), "lang=$lang")
                }
                if (rewrittenUrl.isNotEmpty()) {
                    // Returning true after loading the rewritten URL cancels the original
                    // navigation.
                    view?.loadUrl(rewrittenUrl)
                    return true
                }
            } else if (url == registerUrl || url == registerSelectUrl) {
                // The URL travels in the message, so the register screen knows which of the two
                // addresses was hit.
                val message = Message.obtain()
                message.what = MSG_SHOW_REGISTER
                message.obj = url
                handler?.sendMessage(message)
                return true/*拦截url，显示原生注册页*/
            }
            // Any other URL gets the default behaviour and loads in the WebView.
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished: $url")
            // An exact string match, so a trailing slash or a query string on the dashboard URL
            // does not count as success.
            if (url == dashboardPageUrl) {
                //登录成功跳转首页
                if (saveUniportalLoginCookie(url)) {
                    val message = Message.obtain()
                    message.what = MSG_LOGIN_SUCCESS
                    // The cookie is read back from the prefs, so it is the value that was just
                    // stored.
                    message.obj = uniportalLoginPrefs.userLoginCookie
                    handler?.sendMessage(message)
                } else handler?.sendEmptyMessage(MSG_LOGIN_FAIL)
            }
            //隐藏联合登录界面的“第3方账号登录部分”
            view?.evaluateJavascript("javascript:document.getElementsByClassName(\"third_party\")[0].style.visibility=\"hidden\"", null)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // On any certificate error the load is cancelled instead of continued, so that page
            // simply never loads.
            handler.cancel()
        }

        //保存uniportal登录的cookie
        private fun saveUniportalLoginCookie(url: String?): Boolean {
            // Reads the cookies the WebView holds for the dashboard URL. Only a cookie that passes
            // isValidCookie is stored.
            val cookieStr = CookieManager.getInstance().getCookie(url)
            var success = false
            if (LoginUtil.isValidCookie(cookieStr)) {
                uniportalLoginPrefs.saveUserLoginCookie(cookieStr)
                success = true
            }
            return success
        }
    }

    companion object {
        private const val TAG = "UniportalLoginActivity"
        private const val MSG_LOGIN_SUCCESS = 1
        private const val MSG_LOGIN_FAIL = 2
        private const val MSG_SHOW_REGISTER = 3
    }

    /**
     * The Handler was built without an explicit Looper, so this runs on the thread that created
     * it. Returning true marks every message as handled, even an unknown what code.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_LOGIN_SUCCESS -> {
                //登录成功，获取access token
                val cookie = msg.obj as? String
                mPresenter.getAccessToken(cookie)
            }
            MSG_LOGIN_FAIL -> {
                showLoginFail(null)
            }
            MSG_SHOW_REGISTER -> {
                val url = msg.obj as? String
                Router.goToRegisterActivity(this, url)
            }
        }
        return true
    }

    override fun goToHomePage() {
        // A deep link saved before login is opened first, then the logged event is posted and the
        // page closes.
        if (!requestUrl.isNullOrEmpty()) {
            QRResultProcess.startActivityFromQR(this, requestUrl)
        }
        RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_LOGGED))
        closePage()
    }

    override fun showLoginFail(msg: String?) {
        Log.e(TAG, "showLoginFail: $msg")
        Toast.makeText(this, R.string.uniportal_login_fail, Toast.LENGTH_SHORT).show()
        // Every stored cookie is removed, not only this host's, so a retry starts with no session.
        CookieManager.getInstance().removeAllCookies(null) //清除cookie
    }

    override fun finishActivity() {
        finish()
    }

    override fun getLayoutResID() = R.layout.activity_vmall_login

    override fun initPresenter() = UniportalLoginPresenter()

    override fun onBackPressed() {
        // Back walks the WebView's history first. The activity closes only once there is no page
        // left to return to.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
            // Also posts the close-login event, which plain super.onBackPressed would not.
            closePage()
        }
    }

    override fun enterTransition() {
        // Zero resources turn off both the enter and the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun exitTransition() {
        overridePendingTransition(0, 0)
    }

    private fun closePage() {
        // The event is posted before finish, so subscribers hear it while this activity is still
        // alive.
        RxBus.getInstance().send(RxBus.Event(ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY))
        finish()
    }

}
