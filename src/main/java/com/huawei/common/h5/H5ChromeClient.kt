/*
 * Answers a JavaScript prompt synchronously. When a context exists and the parsed prompt message
 * names handler "common" with action "syncNativeInfo", the prompt is confirmed with NativeInfo
 * from that context as JSON. A null context, any other message, or an exception while parsing
 * falls through to the default WebChromeClient handling.
 */
package com.huawei.common.h5

import android.content.Context
import android.util.Log
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.huawei.common.utils.toJsonString

abstract class H5ChromeClient(private val ctx: Context?) : WebChromeClient() {
    companion object {
        private const val TAG = "H5ChromeClient"
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        // 本地环境同步信息给H5端
        if (null != ctx) {
            try {
                val msg = JSResponse.parseJsResponse(message)
                if ("common" == msg?.handler && "syncNativeInfo" == msg.action) {
                    val nativeInfo = NativeInfo(ctx)
                    result?.confirm(nativeInfo.toJsonString())
                    // Returning true tells the WebView the prompt was handled here, so it shows no
                    // dialog.
                    return true
                }
            } catch (e: Exception) {
                Log.e(TAG, "onJsPrompt", e)
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }
}
