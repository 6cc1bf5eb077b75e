/*
 * Lets native code call page JavaScript. callJsMethod invokes a method on the JS object named by
 * vmKey, either without arguments or with one single-quoted string argument; object data is turned
 * into JSON first. onReceiveJsConfirmMessage answers a JS confirm with a native dialog. Java code
 * reaches these functions through the class named by JvmName.
 */
@file:JvmName("H5RequestHandlerKt")

package com.ralmeren.mcourse.views.common.h5

import android.util.Log
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebView

import com.google.gson.Gson
import com.huawei.common.widget.dialog.CenterDialogFragment

fun callJsMethod(mWebView: WebView?, vmKey: String?, method: String?, data: Any? = null) {
    if (data == null) {
        // post runs evaluateJavascript on the WebView's thread, whatever thread the caller is on.
        mWebView?.post {
            mWebView.evaluateJavascript("javascript:$vmKey.$method()") { value ->
                Log.i(H5RequestHandler.TAG, "$vmKey.$method")
            }
        }
    } else {
        // 将数据序列化成JSON字符串后再调用js方法
        val jsonString = Gson().toJson(data)
        // jsonString is a String, so this call resolves to the String? overload below rather than
        // recursing.
        callJsMethod(mWebView, vmKey, method, jsonString)
    }
}

fun callJsMethod(mWebView: WebView?, vmKey: String?, method: String?, params: String?) {
    // A null params calls nothing at all.
    if (params != null) {
        // 参数放在js的单引号字符串里，需要先转义 \ 再转义 '
        val backslashesEscaped = params.replace("\\", "\\\\")
        // Backslashes must be escaped before quotes, or the backslash added before each quote
        // would be doubled. For example, a'b\c becomes a'b\\c, then a\'b\\c.
        val string = backslashesEscaped.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

        mWebView?.post {
            mWebView.evaluateJavascript("javascript:$vmKey.$method('$string')") { value ->
                Log.i(H5RequestHandler.TAG, "$vmKey.$method: $value")
            }
        }
    }
}

fun onReceiveJsConfirmMessage(container: H5ContainerActivity, msg: String?, result: JsResult?): Boolean {
    val dialog = CenterDialogFragment.newInstance(msg ?: "")
    dialog.setPositiveClick(View.OnClickListener { result?.confirm() })
    dialog.setNegativeClick(View.OnClickListener { result?.cancel() })
    dialog.show(container.supportFragmentManager, H5RequestHandler.TAG)
    // Returning true tells the WebView that the app handles the confirm; the dialog buttons settle
    // the JsResult.
    return true
}
