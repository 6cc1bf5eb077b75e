package com.ralmeren.mcourse.views.common.h5

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest

import com.huawei.common.utils.EmptyHelper
import com.ralmeren.constants.UniportalLoginPrefs

open class WebResourceRequestImpl(private val request: WebResourceRequest) : WebResourceRequest {

    override fun getUrl(): Uri {
        val url = request.url?.toString()
        if (url != null && url.startsWith("http://localhost:8080/")) {
            return Uri.parse(url.replace("localhost:8080", H5ContainerClient.host))
        }
        return request.url
    }

    override fun isRedirect(): Boolean {
        // isRedirect exists on WebResourceRequest only from API 24, so older devices report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.isRedirect
        } else false
    }

    override fun getMethod(): String {
        return request.method
    }

    override fun getRequestHeaders(): MutableMap<String, String> {
        val headers = request.requestHeaders
        if (headers != null) {
            val cookie = UniportalLoginPrefs.getInstance().getUserLoginCookie()
            if (EmptyHelper.isNotEmptyOrNotNull(cookie)) {
                // Writes into the map returned by request.requestHeaders and replaces any Cookie
                // header the page sent.
                headers["Cookie"] = cookie
            }
        }
        return request.requestHeaders
    }

    override fun hasGesture(): Boolean {
        return request.hasGesture()
    }

    override fun isForMainFrame(): Boolean {
        return request.isForMainFrame
    }
}
