package com.ralmeren.mcourse.views.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.mcourse.views.webview.EdxAssessmentWebView.SingleTopListener
import com.ralmeren.module.webview.WebViewUtils

/**
 * A web view for course pages behind the learner's sign-in: before each load the session cookie
 * of the learner is handed to the web view for the API host. It holds the web view and a thin
 * progress bar over its top edge.
 */
class AuthenticatedWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnWebViewClickListener {
        /** The page asked to close (window.close()). */
        fun onFinishClicked()
    }

    @JvmField
    val webView: EdxAssessmentWebView = EdxAssessmentWebView(context)

    /** Set by initWebView. */
    @JvmField
    var webViewClient: URLInterceptorWebViewClient? = null

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var onWebViewClickListener: OnWebViewClickListener? = null
    private var showProgressOnLoad = false
    private var loadedUrl: String? = null
    private var destroyed = false

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progressBar.isIndeterminate = true
        progressBar.visibility = View.GONE
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun getWebView(): WebView = webView

    fun getWebViewClient(): URLInterceptorWebViewClient? = webViewClient

    /**
     * @param allowJSAccess run the page's JavaScript
     * @param pinchZoom let the learner zoom the page with two fingers
     * @param loadingUrl show the progress bar from each load on; the page status listener hides it
     * @param scrollIntercept keep the parents (a pager) from taking the page's scroll gestures
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(
        activity: Activity,
        allowJSAccess: Boolean = true,
        pinchZoom: Boolean = false,
        loadingUrl: Boolean = false,
        scrollIntercept: Boolean = false
    ) {
        with(webView.settings) {
            javaScriptEnabled = allowJSAccess
            domStorageEnabled = true
            setSupportZoom(pinchZoom)
            builtInZoomControls = pinchZoom
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        WebViewUtils.setUserAgent(webView)
        showProgressOnLoad = loadingUrl
        webView.scrollIntercept = scrollIntercept
        webViewClient = URLInterceptorWebViewClient(activity, webView).also {
            it.onCloseWindow = { onWebViewClickListener?.onFinishClicked() }
        }
    }

    /**
     * Loads the url; without forceLoad an url that is already shown is not loaded again.
     */
    fun loadUrl(forceLoad: Boolean, url: String?) {
        if (destroyed || url == null || (!forceLoad && url == loadedUrl)) {
            return
        }
        loadedUrl = url
        setSessionCookie()
        if (showProgressOnLoad) {
            showProgress()
        }
        webView.loadUrl(url)
    }

    private fun setSessionCookie() {
        val cookie = UniportalLoginPrefs.getInstance().userLoginCookie
        val host = Config.getInstance().apiHostURL
        if (cookie.isNullOrEmpty() || host.isNullOrEmpty()) {
            return
        }
        val cookieManager = CookieManager.getInstance()
        cookie.split(";").filter { it.isNotBlank() }.forEach { cookieManager.setCookie(host, it.trim()) }
    }

    /** Settings for the PDF viewer page: wide layout, zoom, and the downloaded file. */
    fun setForPDF() {
        with(webView.settings) {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
        }
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun canGoBack(): Boolean = !destroyed && webView.canGoBack()

    fun goBack() {
        webView.goBack()
    }

    fun setOnWebViewClickListener(listener: OnWebViewClickListener?) {
        onWebViewClickListener = listener
    }

    fun setWebViewSingleTopLisenter(listener: SingleTopListener?) {
        webView.singleTopListener = listener
    }

    fun onResume() {
        if (!destroyed) webView.onResume()
    }

    fun onPause() {
        if (!destroyed) webView.onPause()
    }

    /** The view is going away: stop loading and drop the listeners. */
    fun onDestroyView() {
        if (destroyed) return
        webView.stopLoading()
        webViewClient?.setPageStatusListener(null)
        webViewClient?.setFileChooseListener(null)
    }

    fun onDestroy() {
        if (destroyed) return
        destroyed = true
        WebViewUtils.destroyWebView(webView)
    }
}
