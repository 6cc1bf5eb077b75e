/*
 * Shows a downloaded, encrypted PDF inside a WebView. onCreate binds the views and then runs three
 * steps in order: it sets the title and configures the WebView, reads the intent extras and loads
 * a URL built by PdfUtils, and wires the back button. While the page loads, the WebView client
 * answers every request that PdfUtils reports as a local PDF with a stream that AESHelper decrypts
 * from the file named by the pdfUrl field. Opening the screen also posts a screen capture call and
 * a local completion analytics event.
 */
package com.ralmeren.mcourse.views.downloadmanager.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.huawei.common.base.service.CAnalyticsApi
import com.huawei.common.library.download.utils.AESHelper
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.PdfUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.io.InputStream

class LocalPdfActivity : BaseAppActivity() {
    private var webView: WebView? = null
    private var pdfUrl:String? = null
    private var titleView: CommonTitleBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_pdf)

        webView = findViewById<WebView>(R.id.webview)
        titleView = findViewById<CommonTitleBar>(R.id.title_view)

        initViews()
        initData()
        initListeners()
    }

    private fun initViews() {
        val resourceName = intent.getStringExtra("item_name")
        titleView?.centerTextView?.text = resourceName

        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Scripts and access between file URLs are turned on for the page loaded in initData;
        // pinch zoom is kept but the on-screen zoom buttons are hidden.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccessFromFileURLs = true
        webView?.settings?.allowUniversalAccessFromFileURLs = true
        webView?.settings?.builtInZoomControls = true
        webView?.settings?.displayZoomControls = false
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView, request: WebResourceRequest
            ): WebResourceResponse? {
                // Local pdf requests are served from the decrypted downloaded file
                if (PdfUtils.isLocalPdfUrl(request.url.toString())) {
                    // The field pdfUrl is used rather than the request URL, so every matching
                    // request gets the same decrypted file.
                    return getLocalPdfResource(pdfUrl)
                }
                else {
                    // Requests that are not local PDFs fall through to the WebView's default
                    // loading.
                    return super.shouldInterceptRequest(view, request)
                }
            }
        }
    }

    /**
     * Wraps whatever stream the decryption returns, including null, as a PDF response without
     * checking it.
     */
    private fun getLocalPdfResource(url: String?): WebResourceResponse {
        val localPdfInputStream: InputStream? = AESHelper.decryptInputStream(url)
        return WebResourceResponse(
            "application/pdf", "utf-8", localPdfInputStream
        )
    }

    private fun initData() {
        // pdfUrl must be set before loadUrl below, because the interceptor reads the field when
        // the page asks for the PDF.
        pdfUrl = intent.getStringExtra("pdf_url")
        val edxCourseId = intent.getStringExtra("edxCourseId")
        val blockId = intent.getStringExtra("resource_id")
        val pdfLoadUrl = PdfUtils.getPdfLoadUrl(pdfUrl, edxCourseId, blockId)

        webView?.loadUrl(pdfLoadUrl)

        //Post screen capture
        getScreenCapture(edxCourseId)

        //Post local pdf completion event
        CAnalyticsApi.postLocalCompletion(edxCourseId, blockId)
    }

    private fun initListeners() {
        // The title bar's left button closes the screen.
        titleView?.leftImageButton?.setOnClickListener {
            finish() // Handle back button click
        }
    }
}
