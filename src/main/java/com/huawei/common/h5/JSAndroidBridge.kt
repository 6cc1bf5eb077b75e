/*
 * Connects page JavaScript with native code in both directions. The page calls onReceiveMessage,
 * the text is parsed into a JSResponse, and it is handed to the subclass's onCalled. Replies go
 * back as "javascript:" strings run by evaluateJavascript, posted to the WebView's thread. Values
 * inside single-quoted JS literals are escaped for backslash, quote, newline and carriage return.
 * getNetworkCallback turns an OkHttp result into execCallBackFunction or callBackWithErrorInfo for
 * the request's callback.
 */
package com.huawei.common.h5

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

abstract class JSAndroidBridge {
    companion object {
        const val TAG = "JsAndroidBridge"

        // 调用JS函数
        fun callJsMethod(
            view: WebView?,
            vmKey: String?,
            method: String?,
            data: Any? = null
        ) {
            // With no data the method is called with no arguments, for example
            // "javascript:app.refresh()". Otherwise Gson serializes the data, and the String
            // overload is the more specific match, so the call goes there and does not recurse.
            if (null == data) {
                view?.post {
                    view.evaluateJavascript("javascript:${vmKey}.${method}()") {
                        Log.i(TAG, "${vmKey}.${method}")
                    }
                }
            } else {
                callJsMethod(view, vmKey, method, Gson().toJson(data))
            }
        }

        fun callJsMethod(
            view: WebView?,
            vmKey: String?,
            method: String?,
            params: String?
        ) {
            // Backslashes are doubled first so the backslashes added for quotes and line breaks
            // are not doubled again: "it's" becomes "it\'s". vmKey and method are inserted
            // unescaped. A null params or view sends nothing.
            var message = params?.replace("\\", "\\\\")?.replace("'", "\\'")
                ?.replace("\n", "\\n")?.replace("\r", "\\r")
            if (null != message && null != view) {
                view.post {
                    view.evaluateJavascript("javascript:${vmKey}.${method}('${message}')") {
                        Log.i(TAG, "${vmKey}.${method}: $it")
                    }
                }
            }
        }

        // 转义解析
        fun transcodingJavaScriptMessage(message: String?): String {
            return if (null != message) {
                message.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
            } else {
                ""
            }
        }

        /**
         * Dispatches window.eventDispatcher(eventName, params), with only params escaped. The
         * default "{}" sends an empty JSON object.
         */
        fun execEventDispatch(webView: WebView, eventName: String, params: String = "{}"){
            val encoded = params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
            webView.post {
                webView.evaluateJavascript("javascript:window.eventDispatcher('${eventName}','${encoded}')") { value ->
                    Log.i(TAG, "eventDispatcher : $value")
                }
            }
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so onCalled runs off the
     * main thread, which is why every reply goes through post. Parse and handler exceptions,
     * including IOException from onCalled, are logged here and never reach the page.
     */
    @JavascriptInterface
    fun onReceiveMessage(msg: String?) {
        try {
            val jsResponse = JSResponse.parseJsResponse(msg)
            if (null != jsResponse) {
                onCalled(jsResponse)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onReceiveMessage", e)
        }
    }

    @Throws(IOException::class)
    abstract fun onCalled(response: JSResponse)

    fun getNetworkCallback(webView: WebView?, msg: JSResponse?): Callback {
        // The weak reference stops a pending request from keeping the WebView alive. If the
        // WebView was collected, the result is dropped.
        val view = WeakReference(webView)
        return object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (view.get() != null) {
                    callBackWithErrorInfo(view.get(), msg, call.request().url.toString() + "->" + e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even when the WebView is gone and nothing is sent.
                response.use {
                    if (view.get() != null) {
                        if (response.isSuccessful) {
                            val params = response.body?.string()
                            execCallBackFunction(view.get(), msg, params)
                        } else {
                            callBackWithErrorInfo(view.get(), msg, call.request().url.toString() + "->HTTP status code: " + response.code)
                        }
                    }
                }
            }
        }
    }

    fun callBackWithErrorInfo(webView: WebView?, msg: JSResponse?, errorMsg: String?) {
        // Builds callbackFunction('id','{}',null,'error'). With a null msg the script is just
        // "javascript:" and is still evaluated.
        val sb = StringBuffer("javascript:")
        if (null != msg) {
            sb.append(msg.callbackFunction)
                .append("('")
                .append(msg.callbackId)
                .append("','{}',null,'")
                .append(transcodingJavaScriptMessage(errorMsg))
                .append("')")
        }
        webView?.post {
            webView.evaluateJavascript(sb.toString()) {
                Log.i(TAG, "execCallBackFunction ${msg?.callbackId}: $it")
            }
        }
    }

    fun execCallBackFunction(webView: WebView?,
                             msg: JSResponse?,
                             originParam: String?) {
        // A null body from a response arrives here as an empty string after escaping.
        val param = transcodingJavaScriptMessage(originParam)
        webView?.post {
            webView.evaluateJavascript(constructJsCmd(msg, param)) {
                Log.i(TAG, "execCallBackFunction ${msg?.callbackId}: $it")
            }
        }
    }

    /**
     * Produces, for example, "javascript:cb('7','{\"a\":1}',null,'true')" from callbackFunction
     * "cb", callbackId "7" and callbackMultiple true. The fourth slot carries callbackMultiple
     * here but the error text in callBackWithErrorInfo.
     */
    internal fun constructJsCmd(msg: JSResponse?, param: String): String {
        val sb = StringBuffer()
        sb.append("javascript:")
        if (null != msg) {
            sb.append(msg.callbackFunction)
                .append("('")
                .append(msg.callbackId)
                .append("','")
                .append(param)
                .append("',null,'")
                .append(msg.callbackMultiple)
                .append("')")
        }
        return sb.toString()
    }
}
