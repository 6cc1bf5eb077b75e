/*
 * Shows one web page, named by an intent extra, inside an authenticated web view under a toolbar.
 * onCreate runs initToolbar and initData, which read the extras, rewrite PDF URLs through PdfUtils
 * and hide toolbar controls; it then sets up the web view, titles the toolbar from each finished
 * page and loads the URL. onNewIntent repeats the URL step when the activity is reused. The url
 * field is shared by loading and by the popup menu's system-browser item, so for PDFs that item
 * opens the rewritten URL. Lifecycle callbacks are passed on to the web view, and back walks its
 * history before closing.
 */
package com.ralmeren.mcourse.views.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.DownloadListener
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.listener.SimplePageStatusListener
import com.ralmeren.mcourse.utils.PdfUtils
import com.ralmeren.mcourse.views.webview.AuthenticatedWebView
import com.ralmeren.module.webview.BrowserUtil
import kotlinx.android.synthetic.main.activity_active_page_webview.*

class ActivePageWebviewActivity : BaseAppActivity() {
    // Holds the URL after any PDF rewrite; when the extra is missing it stays null and an empty
    // string is loaded.
    private var url: String ? = null

    override fun onResume() {
        super.onResume()
        authWebView?.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_page_webview)
        initToolbar()
        // initData must run before loadUrl below, because it sets url and may first switch the web
        // view to PDF mode.
        initData()
        authWebView?.initWebView(this, allowJSAccess = true, pinchZoom = false)
        authWebView?.webViewClient?.setPageStatusListener(object : SimplePageStatusListener() {
            override fun onPageFinished() {
                super.onPageFinished()
                // Runs after every finished page, so the title follows in-page navigation as well
                // as the first load.
                include_toolbar.findViewById<TextView>(R.id.toolbar_title).text = authWebView?.webView?.title
            }
        })
        authWebView?.setOnWebViewClickListener(object : AuthenticatedWebView.OnWebViewClickListener{
            override fun onFinishClicked() {
                finish()
            }

        })
        authWebView?.loadUrl(true, url ?: "")
        initListeners()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        // The new URL gets the same PDF rewrite as in initData. initData's toolbar hiding is not
        // run again here.
        this.url = getIntent().getStringExtra("active_page_url")
        if (url?.matches(Regex("http.*pdf")) == true) {
            authWebView?.setForPDF()
            url = PdfUtils.getPdfLoadUrl(url, "", "")
        }
        authWebView?.loadUrl(true, url ?: "")
    }

    private fun initData() {
        val allowOpenInBrowser = intent.getBooleanExtra("allow_open_in_browser", true)
        if(!allowOpenInBrowser){
            include_toolbar.findViewById<ImageButton>(R.id.left_right_navigation_icon).visibility = View.GONE
        }

        url = intent.getStringExtra("active_page_url")
        if (url?.matches(Regex("http.*pdf")) == true) {
            authWebView?.setForPDF()
            url = PdfUtils.getPdfLoadUrl(url, "", "")
        }
        // Local files cannot be opened in the system browser, so hide the menu
        if (url?.startsWith("file://") == true) {
            include_toolbar.findViewById<LinearLayout>(R.id.ll_right_navigation_icon_container).visibility = View.GONE
        }
    }

    private fun initListeners() {
        authWebView?.webView?.setDownloadListener(object: DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                // No download is started; each request only shows a centered toast.
                ToastUtils.toastCenterShort(applicationContext, getString(R.string.v2_course_pc))
            }
        })
    }

    private var toolbarMenu: PopupMenu? = null
    private fun initToolbar() {
        include_toolbar.findViewById<ImageButton>(R.id.left_navigation_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        include_toolbar.findViewById<ImageButton>(R.id.left_second_navigation_icon).visibility = View.VISIBLE
        // This close button finishes the activity at once, skipping the web view history that the
        // back button walks.
        include_toolbar.findViewById<ImageButton>(R.id.left_second_navigation_icon).setOnClickListener {
            finish()
        }
        include_toolbar.findViewById<LinearLayout>(R.id.ll_right_navigation_icon_container).visibility = View.VISIBLE
        include_toolbar.findViewById<ImageButton>(R.id.left_right_navigation_icon).setOnClickListener { v ->
            if (toolbarMenu == null) {
                toolbarMenu = PopupMenu(this@ActivePageWebviewActivity, v)
                toolbarMenu?.menuInflater?.inflate(R.menu.toolbar_menu_webview_page, toolbarMenu?.menu)
                toolbarMenu?.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.menu_refresh) {
                        authWebView.webView.reload()
                    } else if(item.itemId == R.id.menu_open_in_system_browser){
                        BrowserUtil.openUrlInSystemBrowser(this, url)
                    }
                    true
                }
            }

            toolbarMenu?.show()
        }
        // When hide_title is set, the whole toolbar goes, including its back, close and menu
        // buttons.
        val hideTitle = intent.getBooleanExtra("hide_title", false)
        if (hideTitle) {
            include_toolbar.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        authWebView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        authWebView?.onDestroy()
        authWebView?.onDestroyView()
    }

    override fun onBackPressed() {
        // Back goes to the previous page while the web view has history; only when none is left
        // does the activity close.
        if (authWebView?.canGoBack() == true) {
            authWebView?.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
