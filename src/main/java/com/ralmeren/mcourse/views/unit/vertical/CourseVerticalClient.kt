/*
 * Abstract WebView client for a course vertical page that bridges the page and native code in
 * three ways. When a page finishes loading, it pushes the constructor's data into the page's
 * script. For each request it tries getNativeResourceResponse, then WebViewUtil.getLocalResource,
 * before falling back to the superclass. Both shouldOverrideUrlLoading overloads reduce the link
 * to a Uri and hand it to shouldOverrideUrl. That method turns "native" links into goToBlock or
 * createThread calls and lets BaseRouter decide on every other link.
 */
package com.ralmeren.mcourse.views.unit.vertical

import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.huawei.common.h5.H5WebViewClient
import com.ralmeren.constants.BaseRouter
import com.ralmeren.mcourse.utils.WebViewUtil

/**
 * Subclasses supply what goToBlock and createThread do, and data is held only for the script call
 * in onPageFinished.
 */
abstract class CourseVerticalClient(private val data: String?) : H5WebViewClient() {

    companion object {
        private const val SCHEMA_NATIVE = "native"
        private const val HOST_COURSEWARE = "viewcourseware"
        private const val HOST_CREATETHREAD = "createthread"
        private const val QUERY_PARAM_BLOCK_ID = "blockId"
    }

    abstract fun goToBlock(blockId: String)
    abstract fun createThread(blockId: String)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // data is spliced into the script text unchanged, so it must already be a valid JavaScript
        // expression such as JSON. A null data renders as refreshMainData(null).
        view?.evaluateJavascript("window.vm.refreshMainData($data)", null)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // Any exception during the lookup is logged and swallowed, so loading falls through to the
        // superclass response instead of failing.
        try {
            if (request != null && request.url != null) {
                val url = request.url.toString()

                // A native response takes priority, and the local resource is asked for only when
                // it is null. The first non-null response returns at once.
                var webResourceResponse =
                    getNativeResourceResponse(view?.context, url)
                if (webResourceResponse == null) {
                    webResourceResponse = WebViewUtil.getLocalResource(view?.context, url)
                }

                if (webResourceResponse != null) {
                    return webResourceResponse
                }
            }
        } catch (e: Exception) {
            Log.e("CourseVerticalClient", "onError", e)
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        // A null url gives a null uri, which shouldOverrideUrl treats as non-native and passes to
        // BaseRouter as a null string.
        val uri = url?.run { Uri.parse(url) }
        if (shouldOverrideUrl(view, uri)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        if (shouldOverrideUrl(view, request?.url)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    private fun shouldOverrideUrl(view: WebView?, uri: Uri?): Boolean {

        val scheme = uri?.scheme
        val host = uri?.host

        if (SCHEMA_NATIVE == scheme) {
            host?.run {
                when (this) {
                    HOST_COURSEWARE -> {
                        val blockId = uri.getQueryParameter(QUERY_PARAM_BLOCK_ID)
                        if (!blockId.isNullOrEmpty()) {
                            goToBlock(blockId)
                        }
                    }
                    HOST_CREATETHREAD -> {
                        val blockId = uri.getQueryParameter(QUERY_PARAM_BLOCK_ID)
                        if (!blockId.isNullOrEmpty()) {
                            createThread(blockId)
                        }
                    }
                }
            }

            return true // 不跳转
        }

        return BaseRouter.shouldOverrideUrl(view?.context, uri?.run { toString() })
    }
}
