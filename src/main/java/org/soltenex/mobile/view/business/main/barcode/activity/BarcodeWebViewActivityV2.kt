/*
 * Shows what a scanned code contains. onCreate reads the "url" extra and keeps one of the layout's
 * two views. An http or https address loads in a JavaScript-enabled web view, and the page's title
 * replaces the title bar caption. Any other text appears in the text view and the web view is
 * hidden. onBackPressed walks back through the web history before leaving the screen.
 */
package org.soltenex.mobile.view.business.main.barcode.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R

/**
 * Shows a scanned code the app has no screen for (extra "url"): a web address opens in the web
 * view, any other text is shown as it is.
 */
class BarcodeWebViewActivityV2 : BaseAppActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_web_view)
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.centerTextView.setText(R.string.scan_result)
        titleView.leftImageButton?.setOnClickListener {
            onBackPressed()
        }
        // A missing extra becomes "", which takes the text branch and shows empty text.
        val url = intent.getStringExtra("url") ?: ""
        val webView = findViewById<WebView>(R.id.web_view)
        val textView = findViewById<TextView>(R.id.tv_scan_text)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            textView.visibility = View.GONE
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.userAgentString = AppConstant.getUserAgent()
            // Setting a plain WebViewClient keeps followed links inside this web view instead of
            // opening a browser.
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // An empty title keeps the scan-result caption set above.
                    if (!title.isNullOrEmpty()) {
                        titleView.centerTextView.text = title
                    }
                }
            }
            webView.loadUrl(url)
        } else {
            webView.visibility = View.GONE
            textView.text = url
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // The visibility check means the text-only case never consults the hidden web view's
        // history.
        if (webView.visibility == View.VISIBLE && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
