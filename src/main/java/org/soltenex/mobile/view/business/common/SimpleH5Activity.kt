/*
 * Shows a web page named by the "h5_url" and "h5_title" intent extras. Before loading, it copies
 * the stored login cookie into the WebView cookie store for the API host. onCreate runs cookies,
 * views, loading and listeners in that order. The XWebViewClient hooks open class details,
 * broadcast payment success over RxBus and close the page, or reload the order page after a cancel
 * and wipe the back history. The chrome client swaps the WebView for full-screen custom views,
 * switching to landscape and hiding the title and status bars.
 */
package org.soltenex.mobile.view.business.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.huawei.common.utils.setSystemStatusBarGone
import com.huawei.common.utils.setSystemStatusBarVisible
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R

class SimpleH5Activity : BaseAppActivity() {

    // Set after a cancelled payment so the next page load drops the history
    private var needClear: Boolean = false

    /**
     * Assigned in initWebView; onBackPressed reads it, so initView must run before any back press.
     */
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_h5)
        // Cookies are set before initData loads the URL, so the first request already carries
        // them.
        initCookie()
        initView()
        initData()
        initListeners()
    }

    private fun initView() {
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
        initWebView()
        val title = intent.getStringExtra("h5_title")
        // A null or empty extra keeps the layout's default title.
        if (title?.isNotEmpty() == true) {
            findViewById<CommonTitleBar>(R.id.titleView).centerTextView.text =
                title
        }
    }

    private fun initWebView() {
        webView = findViewById(R.id.web_view)
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        findViewById<WebView>(R.id.web_view).settings.mediaPlaybackRequiresUserGesture = true
        findViewById<WebView>(R.id.web_view).settings.useWideViewPort = true
        findViewById<WebView>(R.id.web_view).settings.userAgentString =
            AppConstant.getUserAgent() + " ralmeRen-Plugin"
        findViewById<WebView>(R.id.web_view).webViewClient = object : XWebViewClient() {
            override fun routeByLevelType(type: String?, levelType: String?) {
                BaseRouter.showClassDetailByType(
                    this@SimpleH5Activity,
                    type,
                    "",
                    levelType
                )
            }

            // Subscribers receive the class id with the pay-success event before this page closes.
            override fun paySuccess(classId: String?) {
                RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_PAY_SUCCESS, classId))
                finish()
            }

            override fun payCancel() {
                // Set before the load so that the history update for the order page clears
                // everything before it. The back key then leaves the activity instead of returning
                // to the payment pages.
                needClear = true
                findViewById<WebView>(R.id.web_view).loadUrl(Config.getInstance().apiHostURL + "/m/order")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Any finished load, including later navigations, hides the loading state.
                findViewById<SimpleStateView>(R.id.state_view).showNormal()
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (needClear) {
                    // Reset first so only the one update after a cancel clears history.
                    needClear = false
                    view?.clearHistory()
                }
            }
        }

        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {

            private var myView: View? = null

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A page titled "ralmeRen" leaves the current title text in place.
                if (title != "ralmeRen") {
                    findViewById<CommonTitleBar>(R.id.titleView).centerTextView.text = title
                }
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // The WebView is removed from its parent and the custom view takes its place
                // there. This parent is what onHideCustomView later restores into.
                val vp = findViewById<WebView>(R.id.web_view)?.parent as ViewGroup?
                vp?.removeView(findViewById<WebView>(R.id.web_view))
                vp?.addView(view)
                myView = view
                orientationManager.setForceLandscape()
                findViewById<CommonTitleBar>(R.id.titleView).visibility = View.GONE
                setSystemStatusBarGone()
            }

            override fun onHideCustomView() {
                // Does nothing unless a custom view is showing, then puts webView back into the
                // same parent and returns to portrait with the bars shown.
                if (myView != null) {
                    val vp = myView!!.parent as ViewGroup
                    vp.removeView(myView)
                    vp.addView(webView)
                    myView = null
                    orientationManager.setForcePortrait()
                    findViewById<CommonTitleBar>(R.id.titleView).visibility = View.VISIBLE
                    setSystemStatusBarVisible()
                }
            }
        }
    }

    private fun initData() {
        val url = intent.getStringExtra("h5_url")
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    private fun initListeners() {
        findViewById<CommonTitleBar>(R.id.titleView).leftImageButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Back walks the web history first and leaves the activity only when none is left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun initCookie() {
        val cookie = UniportalLoginPrefs.getInstance().userLoginCookie
        val cookieManager = CookieManager.getInstance()
        for (item in parseCookieList(cookie)) {
            cookieManager.setCookie(Config.getInstance().apiHostURL, item)
        }
    }

    /**
     * Splits on ";" without trimming, so "a=1; b=2" yields "a=1" and " b=2", each set as its own
     * cookie. A null or empty string gives an empty list, so no cookies are set.
     */
    private fun parseCookieList(cookieStr: String?): MutableList<String> {
        val cookies = mutableListOf<String>()
        if (!cookieStr.isNullOrEmpty()) {
            try {
                val cookieS = cookieStr.split(";")
                if (cookieS.isNotEmpty()) {
                    cookies.addAll(cookieS)
                }
            } catch (e: Exception) {
                return cookies
            }
        }
        return cookies
    }

}
