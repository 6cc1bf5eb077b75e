package com.ralmeren.mcourse.views.webview

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.huawei.common.library.download.utils.AESHelper
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.listener.SimplePageStatusListener
import com.ralmeren.mcourse.utils.PdfUtils
import com.ralmeren.mcourse.utils.WebViewUtil

/**
 * The web view client of an AuthenticatedWebView; it installs itself and a chrome client on the
 * given web view. Links the app can open itself (BaseRouter) leave the page for the app screen; a
 * downloaded PDF (…/storage/…/encrypted.pdf) is served decrypted from the device; the course
 * stylesheet is served from the app's assets. Page start, finish and progress go to the page
 * status listener, file inputs of the page to the file choose listener.
 */
class URLInterceptorWebViewClient(private val activity: Activity, webView: WebView) : WebViewClient() {

    interface IChooseFileListerner {
        fun handleHtmlFileChoose(filePathCallback: ValueCallback<Array<Uri?>?>?)
    }

    private var pageStatusListener: SimplePageStatusListener? = null
    private var fileChooseListener: IChooseFileListerner? = null

    /** Called when the page closes its window (window.close()). */
    var onCloseWindow: (() -> Unit)? = null

    init {
        webView.webViewClient = this
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pageStatusListener?.onPageLoadProgress(newProgress)
            }

            @Suppress("UNCHECKED_CAST")
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                val listener = fileChooseListener ?: return false
                listener.handleHtmlFileChoose(filePathCallback as ValueCallback<Array<Uri?>?>?)
                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                onCloseWindow?.invoke()
            }
        }
    }

    fun setPageStatusListener(listener: SimplePageStatusListener?) {
        pageStatusListener = listener
    }

    fun setFileChooseListener(listener: IChooseFileListerner?) {
        fileChooseListener = listener
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageStatusListener?.onPageStarted()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageStatusListener?.onPageFinished()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return BaseRouter.shouldOverrideUrl(activity, request?.url?.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return BaseRouter.shouldOverrideUrl(activity, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: return super.shouldInterceptRequest(view, request)
        if (PdfUtils.isLocalPdfUrl(url)) {
            // The page asks for the downloaded file by its device path under the page's host.
            val path = url.substring(url.indexOf("/storage"))
            return WebResourceResponse("application/pdf", "utf-8", AESHelper.decryptInputStream(path))
        }
        return WebViewUtil.getLocalResource(activity, url) ?: super.shouldInterceptRequest(view, request)
    }
}
