package org.soltenex.mobile.view.business.common

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view client of the app's H5 pages. It gives the pages the "android" object, through
 * which the pay pages report the payment's end and a page asks to open a course by its level
 * type; each report reaches the override on the main thread.
 */
open class XWebViewClient : WebViewClient() {

    companion object {
        const val BRIDGE_NAME = "android"
    }

    private var bridgeAdded = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (view != null && !bridgeAdded) {
            bridgeAdded = true
            view.addJavascriptInterface(Bridge(view), BRIDGE_NAME)
            view.reload()
        }
    }

    /**
     * A page asks to open the course (or class) id with its level type.
     */
    open fun routeByLevelType(type: String?, levelType: String?) {
    }

    /**
     * The payment for classId went through.
     */
    open fun paySuccess(classId: String?) {
    }

    /**
     * The payment was cancelled or failed.
     */
    open fun payCancel() {
    }

    private inner class Bridge(private val view: WebView) {

        @JavascriptInterface
        fun routeByLevelType(type: String?, levelType: String?) {
            view.post { this@XWebViewClient.routeByLevelType(type, levelType) }
        }

        @JavascriptInterface
        fun paySuccess(classId: String?) {
            view.post { this@XWebViewClient.paySuccess(classId) }
        }

        @JavascriptInterface
        fun payCancel() {
            view.post { this@XWebViewClient.payCancel() }
        }
    }
}
