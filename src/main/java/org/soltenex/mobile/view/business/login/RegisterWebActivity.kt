/*
 * Shows the email or phone registration page in a WebView, chosen by the register_from_page intent
 * extra. A SimpleStateView overlays the loading, error and empty states. onCreate sets up the
 * title bar, the WebView and its client before loading anything. With no network it shows the
 * error state instead, and the retry listener reloads. The pageLoadFailed flag lasts for one load,
 * so onPageFinished reveals the page only if no main-frame error occurred.
 */
package org.soltenex.mobile.view.business.login

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.huawei.common.utils.other.Language
import com.huawei.common.utils.other.NetWorkUtils
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.Config

import kotlinx.android.synthetic.main.activity_register_web.*

import org.soltenex.mobile.R

class RegisterWebActivity : BaseAppActivity() {


    /**
     * Both URLs are built from the configured API host when the activity is constructed.
     */
    private val mailRegisterSuccessUrl = Config.getInstance().apiHostURL + "/accounts/m/register"
    private val phoneRegisterPageUrl = Config.getInstance().apiHostURL + "/accounts/phone/register"
    private var fromPage = "register_email_page" // default email page
    /**
     * Reset in onPageStarted, set by main-frame errors, and read in onPageFinished.
     */
    private var pageLoadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_web)

        //set title view
        setTitleView()

        //set webview
        setWebView()

        //get arguments
        val intent = this.intent
        if (intent != null) {
            // A missing extra falls back to the email page.
            fromPage = intent.getStringExtra("register_from_page") ?: "register_email_page"
        }

        //Load the page
        if (NetWorkUtils.isNetworkConnected(this)) {
            loadRegisterUrl()
        } else {
            state_view.showError()
        }

    }

    private fun setTitleView() {
        title_view.leftTextView.setOnClickListener { finish() }

        state_view.setOnRetryListener {
            loadRegisterUrl()
        }
    }

    private fun setWebView() {
        setWebViewSetting()
        webview_register.webChromeClient = object : WebChromeClient() {

        }
        webview_register.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // The flag is reset at the start of every load, before the URL check.
                pageLoadFailed = false
                val portalRegex = "http*.portal.example.*"
                // String.matches needs the whole URL to fit the pattern. Only then is the base
                // onPageStarted called.
                if (url?.matches(portalRegex.toRegex()) == true) {
                    super.onPageStarted(view, url, favicon)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A failed main frame keeps the error state instead of showing the page.
                if (!pageLoadFailed) state_view.showNormal()

                if (mailRegisterSuccessUrl.equals(url, true)) {
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // A subresource error does not set the flag, but it still shows the error state.
                if (request.isForMainFrame) pageLoadFailed = true
                state_view.showError()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The base WebViewClient cancels the request on an SSL error, and the state view
                // then shows its empty state.
                super.onReceivedSslError(view, handler, error)
                showEmpty()
            }
        }
    }

    private fun showEmpty() {
        state_view.showEmpty()
    }

    private fun loadRegisterUrl() {
        state_view.showLoading()

        // Only the exact value "register_phone_page" picks the phone URL; any other value loads
        // the email URL.
        val targetUrl =
                if ("register_phone_page" == fromPage) phoneRegisterPageUrl
                else mailRegisterSuccessUrl

        // The current language locale is appended as the nls query parameter, giving targetUrl +
        // "?nls=" + locale.
        webview_register.loadUrl("$targetUrl?nls=${Language.getLanguageLocale()}")
    }

    private fun setWebViewSetting() {
        // These settings are applied before the clients are set and before the first load.
        webview_register.settings.allowFileAccess = false
        webview_register.settings.javaScriptEnabled = true
        webview_register.settings.blockNetworkImage = false
        webview_register.settings.savePassword = false
        webview_register.settings.saveFormData = false
        webview_register.settings.userAgentString = AppConstant.getUserAgent()
    }
}
