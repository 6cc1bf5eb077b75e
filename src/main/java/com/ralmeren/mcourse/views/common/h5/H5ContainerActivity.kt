/*
 * Hosts one H5 discussion page in a WebView and serves it with native features. onCreate fixes the
 * order: attach the shared DiscussionInputHandler, configure the WebView and its bridge, subscribe
 * to cross-page events, give the session cookie to the CookieManager, then show the loading state
 * and load the resolved URL. The page's calls come through JsAndroidDiscussBridge into the
 * H5ContainerInterface methods below, which switch to the UI thread and answer through the
 * bridge's callback. onDestroy undoes the subscription, the input handler, the bridge and the
 * WebView.
 */
package com.ralmeren.mcourse.views.common.h5

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JsResult
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSONObject
import com.huawei.common.business.cache.DataCache
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.h5.H5ChromeClient
import com.huawei.common.h5.JSAndroidBridge
import com.huawei.common.h5.JSResponse
import com.huawei.common.h5.dialog.ActionSheetDialog
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.AppConstant
import com.ralmeren.constants.Config
import com.ralmeren.constants.UniportalLoginPrefs
import com.ralmeren.mcourse.R
import com.ralmeren.module.webview.WebViewUtils
import io.reactivex.disposables.Disposable

/**
 * The container of the H5 discussion pages (post lists, a thread with its responses, a response
 * with its comments, adding a response or comment). It is started by the action
 * "huawei.ilearning.h5.H5ContainerActivity" with the extra "url": a page path of the H5 mobile site
 * such as "threadDetail?courseId=…&threadId=…", or a full URL. Data the opener put in DataCache
 * under that url is handed to the page once it has loaded (window.vm.refreshMainData). The page
 * talks to the app through the bridge "JsAndroidBridge" (JsAndroidDiscussBridge).
 */
class H5ContainerActivity : BaseAppActivity(), H5ContainerInterface {

    companion object {
        const val EXTRA_URL = "url"
        const val JS_BRIDGE_NAME = "JsAndroidBridge"

        /**
         * Result code that the add-response and add-comment pages return on success;
         * onActivityResult reloads the page only for this code.
         */
        private const val RESULT_CODE_ADDED = 10
        private const val EVENT_H5_NOTIFICATION = CommonActionType.RXBUS_EVENT_HT_NOTIFICATION

        /**
         * A page path is resolved against the H5 mobile site; a full URL is kept.
         */
        fun resolveUrl(url: String?): String {
            val path = url ?: ""
            if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
                return path
            }
            // Example: the url "/threadDetail?courseId=c1" loses its leading slash and becomes
            // H5ContainerClient.baseUrl + "threadDetail?courseId=c1"; a null url gives the base
            // URL alone.
            return H5ContainerClient.baseUrl + path.removePrefix("/")
        }
    }

    private lateinit var webView: WebView
    private lateinit var stateView: SimpleStateView
    private lateinit var bridge: JsAndroidDiscussBridge
    /**
     * The raw "url" extra is both the page to load and the DataCache key, so it is kept
     * unresolved.
     */
    private var pageUrl: String? = null
    private var notificationDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_container)
        webView = findViewById(R.id.h5_web_view)
        stateView = findViewById(R.id.h5_state_view)
        pageUrl = intent.getStringExtra(EXTRA_URL)
        DiscussionInputHandler.getInstance().attach(this)
        initWebView()
        observeNotifications()
        // The cookie must be in the CookieManager before the loadUrl below, or the first page
        // request goes out without the session.
        setSessionCookie()
        stateView.showLoading()
        webView.loadUrl(resolveUrl(pageUrl))
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initWebView() {
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            userAgentString = AppConstant.getUserAgent()
        }
        WebViewUtils.setUserAgent(webView)
        webView.webViewClient = object : H5ContainerClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                stateView.showNormal()
                // The lookup uses the unresolved pageUrl, so the opener must cache its data under
                // exactly the string it passed as "url". This runs after every finished load,
                // including reloads, so the data is pushed again each time.
                DataCache.getJsonString(pageUrl)?.let {
                    callJsMethod(view, "window.vm", "refreshMainData", it)
                }
            }
        }
        webView.webChromeClient = object : H5ChromeClient(this@H5ContainerActivity) {
            // confirm() dialogs from the page go to onReceiveJsConfirmMessage, and its return
            // value tells the WebView whether the dialog was handled.
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return onReceiveJsConfirmMessage(this@H5ContainerActivity, message, result)
            }
        }
        bridge = JsAndroidDiscussBridge(this, webView)
        webView.addJavascriptInterface(bridge, JS_BRIDGE_NAME)
    }

    private fun setSessionCookie() {
        val cookie = UniportalLoginPrefs.getInstance().userLoginCookie
        val host = Config.getInstance().apiHostURL
        if (cookie.isNullOrEmpty() || host.isNullOrEmpty()) {
            return
        }
        val cookieManager = android.webkit.CookieManager.getInstance()
        // Example: "a=1; b=2;" splits into "a=1", " b=2" and ""; the blank part is dropped and the
        // rest are trimmed, so "a=1" and "b=2" are each set for the API host.
        cookie.split(";").filter { it.isNotBlank() }.forEach { cookieManager.setCookie(host, it.trim()) }
    }

    /**
     * A notification one H5 page sent (H5CrossPageNotification), or one the app sent after an
     * edit, reaches the page shown here as an event.
     */
    private fun observeNotifications() {
        // The bus carries every app event, and only those with the H5 notification code and a
        // JSONObject content are forwarded. An event without a name is dropped, and a missing
        // "data" is sent as "{}".
        notificationDisposable = CommonRxBus.getInstance().toObserverable().subscribe { event ->
            if (event.code == EVENT_H5_NOTIFICATION && event.content is JSONObject) {
                val data = event.content as JSONObject
                val name = data.getString("name")
                if (!name.isNullOrEmpty()) {
                    JSAndroidBridge.execEventDispatch(webView, name, data.getString("data") ?: "{}")
                }
            }
        }
    }

    /** The course the page is about: its courseId parameter, else the extras. */
    private val courseId: String?
        get() {
            val fromUrl = try {
                // Uri.getQueryParameter throws for a non-hierarchical URI, so a parse failure
                // counts as no courseId and the extras are tried instead.
                Uri.parse(resolveUrl(pageUrl)).getQueryParameter("courseId")
            } catch (e: Exception) {
                null
            }
            // Order: the URL's courseId, then the course id extra, then the discussion id extra;
            // null when none of them is present.
            return fromUrl ?: intent.getStringExtra(CommonRouter.EXTRA_COURSE_ID)
                ?: intent.getStringExtra(CommonRouter.EXTRA_DISCUSSION_ID)
        }

    override fun showLoading() {
        runOnUiThread { stateView.showLoading() }
    }

    override fun hideLoading() {
        runOnUiThread { stateView.showNormal() }
    }

    override fun showEmptyPage(prompt: String) {
        runOnUiThread { stateView.showEmptyWithString(prompt) }
    }

    override fun showModifyThread(thread: DiscussionThread?, isSubportal: Boolean, isAudio: Boolean) {
        thread ?: return
        runOnUiThread {
            // Here the discussion id extra comes first, and courseId is only the fallback.
            val discussionId = intent.getStringExtra(CommonRouter.EXTRA_DISCUSSION_ID) ?: courseId
            CommonRouter.showModifyThreadActivity(this, discussionId, thread, isSubportal, isAudio)
        }
    }

    override fun showModifyComment(comment: DiscussionComment?, isSubportal: Boolean, isAudio: Boolean) {
        comment ?: return
        runOnUiThread {
            CommonRouter.showModifyCommentActivity(this, comment, courseId, isSubportal, isAudio)
        }
    }

    /** The page gets the index of the chosen action: {"index": n}. */
    override fun showActionSheet(actions: MutableList<String>, view: WebView?, jsResponse: JSResponse?) {
        runOnUiThread {
            val dialog = ActionSheetDialog.newInstance(actions)
            dialog.setOnItemClickListener { pos ->
                dialog.dismiss()
                answerIndex(view, jsResponse, pos)
            }
            dialog.show(supportFragmentManager, ActionSheetDialog.DIALOG_TAG)
        }
    }

    /** Up to three actions, as the dialog's buttons; the page gets the index of the one tapped. */
    override fun showAlert(message: String, actions: MutableList<String>, view: WebView?, jsResponse: JSResponse?) {
        runOnUiThread {
            val builder = AlertDialog.Builder(this).setMessage(message)
            // Action 0 becomes the negative button, 1 the positive and 2 the neutral. Further
            // actions get no button, and the index sent back is the action's position in the list.
            actions.getOrNull(0)?.let { builder.setNegativeButton(it) { _, _ -> answerIndex(view, jsResponse, 0) } }
            actions.getOrNull(1)?.let { builder.setPositiveButton(it) { _, _ -> answerIndex(view, jsResponse, 1) } }
            actions.getOrNull(2)?.let { builder.setNeutralButton(it) { _, _ -> answerIndex(view, jsResponse, 2) } }
            builder.show()
        }
    }

    private fun answerIndex(view: WebView?, jsResponse: JSResponse?, index: Int) {
        // A null WebView from the caller falls back to this container's. For the third action the
        // page receives {"index":2}.
        bridge.execCallBackFunction(view ?: webView, jsResponse, "{\"index\":$index}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The input handler claims its picture selector request code even when the selection was
        // cancelled, so those results never reach the reload check below.
        if (DiscussionInputHandler.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return
        }
        // A response or comment was added on the page opened from here: show it.
        if ((requestCode == REQUEST_CODE_ADD_COMMENT || requestCode == REQUEST_CODE_ADD_RESPONSE)
            && resultCode == RESULT_CODE_ADDED) {
            webView.reload()
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching again on resume takes the input back from an H5 container that was on top;
        // attach clears the selected pictures when the attached activity changes.
        DiscussionInputHandler.getInstance().attach(this)
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The subscription is disposed first so that no event is sent into the WebView while it is
        // torn down. detach acts only if this activity is still the attached one.
        notificationDisposable?.dispose()
        DiscussionInputHandler.getInstance().detach(this)
        webView.removeJavascriptInterface(JS_BRIDGE_NAME)
        WebViewUtils.destroyWebView(webView)
        super.onDestroy()
    }
}
