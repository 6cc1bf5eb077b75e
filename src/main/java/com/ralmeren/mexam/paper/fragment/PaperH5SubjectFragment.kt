/*
 * Shows one exam question inside a WebView and keeps the page and the presenter's answer state in
 * step. fillSubject loads a fixed hybrid page. Once that page has loaded, the presenter's subject
 * is turned into JSON and pushed into the page, along with a flag that says whether analysis is
 * shown. When the user picks an answer, the page calls back through the "JsAndroidBridge"
 * interface; the callback is parsed into a PaperSubject, written into the presenter and passed to
 * the listener. GET requests from the page are fetched natively, and large images and scripts are
 * kept in WebCache.resources, keyed by URL. If the main frame fails to load, the state view
 * switches to an error, and its retry asks the presenter to reload.
 */
package com.ralmeren.mexam.paper.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView

import com.google.gson.Gson
import com.huawei.common.h5.H5WebViewClient
import com.huawei.common.h5.JSAndroidBridge
import com.huawei.common.h5.JSResponse
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.other.LogTools
import com.huawei.common.utils.other.NetWorkUtils
import com.huawei.common.utils.toJsonString
import com.huawei.common.widget.load.AnnularRotationFooter
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.R
import com.ralmeren.mexam.model.ExamDetail
import com.ralmeren.mexam.model.H5PaperSubject
import com.ralmeren.mexam.model.PaperStatus
import com.ralmeren.mexam.model.PaperSubject
import com.ralmeren.mexam.paper.contractor.IPaperH5SubjectFragmentView
import com.ralmeren.mexam.paper.contractor.OnSubjectOptionClickListener
import com.ralmeren.mexam.paper.presenter.PaperH5SubjectPresenter
import com.ralmeren.mexam.paper.utils.WebCache
import com.ralmeren.model.api.common.OKHttpHelper
import com.ralmeren.module.webview.WebViewUtils

import java.io.IOException

/**
 * Reads subject, subjectPosition and paperStatus from PaperH5SubjectPresenter after each page
 * load, and sends the user's answers back to it.
 */
class PaperH5SubjectFragment : BaseMvpFragment<PaperH5SubjectPresenter>(), IPaperH5SubjectFragmentView {

    override fun initPresenter(): PaperH5SubjectPresenter = PaperH5SubjectPresenter()

    override fun getLayoutResourceId(): Int = R.layout.fragment_exam_h5_paper_subject

    //监听选择选项
    var onSubjectOptionClickListener: OnSubjectOptionClickListener? = null

    companion object {
        /**
         * Action the page sends when the user changes an option; any other action under
         * EXAM_HANDLER is only logged.
         */
        const val EXAM_ACTION_UPDATE = "didUpdateSubjectData"
        /**
         * Handler name expected from the page; bridge calls with any other handler are ignored.
         */
        const val EXAM_HANDLER = "PublicExamHandler"

        /**
         * status and subject go in through putSerializable, so both types must be Serializable for
         * the arguments bundle to hold them.
         */
        fun newInstance(position: Int, status: PaperStatus, subject: PaperSubject): PaperH5SubjectFragment {
            val fragment = PaperH5SubjectFragment()
            val bundle = Bundle()
            bundle.putInt(ExamRouter.EXTRA_EXAM_SUBJECT_POSITION, position)
            bundle.putSerializable(ExamRouter.EXTRA_EXAM_PAPER, status)
            bundle.putSerializable(ExamRouter.EXTRA_EXAM_SUBJECT, subject)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Resets the state view to normal and hides it, then passes the WebView to
     * WebViewUtils.destroyWebView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<SimpleStateView>(R.id.status_view)?.showNormal()
        requireView().findViewById<SimpleStateView>(R.id.status_view)?.visibility = View.GONE
        WebViewUtils.destroyWebView(requireView().findViewById<WebView>(R.id.webview_subject))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun showLoading() {
        requireView().findViewById<AnnularRotationFooter>(R.id.load_view)?.visibility = View.VISIBLE
        requireView().findViewById<AnnularRotationFooter>(R.id.load_view)?.customerLoadingText(R.string.subject_in_web_loading)
    }

    override fun hideLoading() {
        requireView().findViewById<AnnularRotationFooter>(R.id.load_view)?.visibility = View.GONE
    }

    override fun showDataEmpty() {
        requireView().findViewById<SimpleStateView>(R.id.status_view).showEmpty()
    }

    override fun showEmpty() {
        requireView().findViewById<SimpleStateView>(R.id.status_view).showEmpty()
    }

    /**
     * Both parameters are unused: the page URL is fixed, and the question data reaches the page
     * later, in onPageFinished, from the presenter's fields.
     */
    override fun fillSubject(subject: PaperSubject, subjectPosition: Int) {
        requireView().findViewById<WebView>(R.id.webview_subject).loadUrl(
                Config.getInstance().apiHostURL + "/mobileh5/hybrid/v1/PublicExamSubject"
        )
        // The loading view stays up until onPageFinished calls hideLoading.
        showLoading()
    }

    override fun initViews() {
        super.initViews()

        // Settings, client and bridge have to be in place before a page loads, because an
        // interface added with addJavascriptInterface only shows up in pages loaded after the
        // call.
        setSubjectWebView()
    }

    override fun initListeners() {
        super.initListeners()
        setStateViewListener()
    }


    //初始化试题WebView
    private fun setSubjectWebView() {
        setWebViewSetting()
        setWebViewWebClient()
        setWebViewJavaScript()
    }


    private fun setStateViewListener() {
        // Only the ERROR and EMPTY states trigger a reload; a retry from any other state does
        // nothing.
        requireView().findViewById<SimpleStateView>(R.id.status_view)?.setOnRetryListener { state ->
            when (state) {
                SimpleStateView.State.ERROR,
                SimpleStateView.State.EMPTY -> {
                    mPresenter?.reLoadSubject()
                }
                else -> {
                }
            }
        }
    }

    /**
     * JavaScript must be on, both for the page's calls into JsAndroidBridge and for the
     * refreshMainData call made from onPageFinished.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebViewSetting() {
        //设置webview
        val webSetting = requireView().findViewById<WebView>(R.id.webview_subject).settings
        // No AppCache in WebView any more (setAppCacheEnabled/setAppCachePath are gone from API 33).
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        // DOM storage is enabled for the page's own scripts; nothing in this class reads it.
        webSetting.domStorageEnabled = true
        webSetting.allowFileAccess = true
        webSetting.allowContentAccess = true
        webSetting.useWideViewPort = true
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.loadWithOverviewMode = true
        // SINGLE_COLUMN together with the wide viewport and overview mode makes the question
        // content fit the screen width.
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.builtInZoomControls = false //去掉缩放提示
        webSetting.setDefaultTextEncodingName("UTF-8")
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking them all.
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSetting.builtInZoomControls = false
        webSetting.setSupportZoom(false) //设置是否支持变焦
        webSetting.defaultZoom = WebSettings.ZoomDensity.CLOSE
        // Returning true consumes the long press, so the WebView's default text selection and
        // context menu never appear.
        requireView().findViewById<WebView>(R.id.webview_subject).setOnLongClickListener {
            return@setOnLongClickListener true
        }
        requireView().findViewById<WebView>(R.id.webview_subject).isHorizontalScrollBarEnabled = false
    }


    private fun setWebViewWebClient() {
        requireView().findViewById<WebView>(R.id.webview_subject).webViewClient = object : H5WebViewClient() {


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showLoading()
                super.onPageStarted(view, url, favicon)
            }


            // The data is pushed only once the page has finished loading, because the script calls
            // window.vm.refreshMainData on that page. A null presenter subject is logged, and the
            // page is left without data.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (mPresenter.subject == null) {
                    LogTools.e("exam", "subject is empty")
                }
                requireView().findViewById<SimpleStateView>(R.id.status_view)?.visibility = View.GONE
                hideLoading()
                mPresenter.subject?.let {
                    // Chooses the analysis flag. Example: with ANALYSIS_SHOW_WRONG and an answer
                    // the user got right, the flag is false. With ANALYSIS_SHOW_RIGHT and the same
                    // answer, it is true. A null or unknown showAnalysis gives false.
                    val result = when (mPresenter.paperStatus?.showAnalysis?.toInt()) {
                        ExamDetail.ANALYSIS_HIDE -> {
                            false
                        }
                        ExamDetail.ANALYSIS_SHOW_ALL -> {
                            true
                        }
                        ExamDetail.ANALYSIS_SHOW_RIGHT -> {
                            it.subjectUserAnswerRight()
                        }
                        ExamDetail.ANALYSIS_SHOW_WRONG -> {
                            !it.subjectUserAnswerRight()
                        }
                        else -> false
                    }
                    // Bundles the subject, its position, the paper-result flag, the analysis flag
                    // and the exam-result flag into the object that is sent to the page.
                    val h5PaperSubject = H5PaperSubject(it,
                            mPresenter.subjectPosition,
                            mPresenter.paperStatus?.showPaperResult(),
                            result,
                            mPresenter.paperStatus?.showExamResultFlag
                    )
                    //刷新视图
                    val subjectData = Gson().toJson(h5PaperSubject.toJsonString())
                    // The data goes in as a JSON string literal, because Gson's toJson on a String
                    // quotes and escapes it; for example, {"a":1} becomes "{\"a\":1}". The
                    // script's return value is ignored.
                    view?.evaluateJavascript("javascript:window.vm.refreshMainData($subjectData)", null)
                }
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Any exception here is logged and swallowed, and the request then falls through
                // to the default handling.
                try {
                    request?.url?.let {
                        val url = request.url.toString()
                        // A non-null result from getNativeResourceResponse is returned as it is,
                        // and the network is skipped.
                        getNativeResourceResponse(view?.context, url)?.let { result ->
                            return result
                        }
                        // Only GETs are fetched natively, because WebResourceRequest does not
                        // expose request bodies; POSTs and other methods load through the WebView.
                        // If interceptedRequest returns null, the WebView loads the URL itself.
                        if (("GET" == request.method) && request.requestHeaders != null) {
                            return interceptedRequest(url, request.requestHeaders)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("CourseVerticalClient", "onError", e)
                }
                return super.shouldInterceptRequest(view, request)
            }

            // Older string-based callback; both overloads decide through shouldOverrideUrl, so URL
            // routing is the same on every API level.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url != null && shouldOverrideUrl(view, Uri.parse(url))) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return if (shouldOverrideUrl(view, request?.url)) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }


            // True means BaseRouter handled the URL, and the WebView does not navigate to it.
            private fun shouldOverrideUrl(view: WebView?, uri: Uri?): Boolean {
                return if (BaseRouter.shouldOverrideUrl(view?.context, uri?.toString())) {
                    true
                } else {
                    false
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures reach handleWebError, so a broken image or script does
                // not replace the question with an error state.
                if (request != null && request.isForMainFrame) {
                    handleWebError(
                            request.url?.toString(),
                            if (error != null) error.errorCode else 0,
                            if (error != null) error.description?.toString() else null)
                }

            }

            // This older callback carries no frame information, so every error it reports goes to
            // handleWebError.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                handleWebError(failingUrl, errorCode, description)
            }


            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request != null && request.isForMainFrame) {
                    // The HTTP status becomes the error code; a missing response gives 0.
                    handleWebError(request.url?.toString(), errorResponse?.statusCode
                            ?: 0, "onReceivedHttpError")
                }
            }
        }
    }

    /**
     * 拦截请求
     */
    private fun interceptedRequest(requestUrl: String, headers: Map<String, String>): WebResourceResponse? {
        // Serves from the byte cache when it can. Otherwise it fetches with the WebView's own
        // headers, builds a response with permissive CORS headers and caches large images and
        // scripts. It returns null on a failed fetch or an IOException, and the WebView then loads
        // the URL itself.
        try {
            // Guesses the MIME type from the URL's extension; the result can be null.
            val fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(requestUrl)
            var mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl)
            val resources = WebCache.resources
            // A cache hit returns only the stored bytes and the guessed type, with no status code
            // and no headers.
            if (resources.get(requestUrl) != null) {
                val body = (resources.get(requestUrl) as ByteArray)
                return WebResourceResponse(mimetype, "utf-8", body.inputStream())
            }
            val response = OKHttpHelper.doGet(requestUrl, false, headers)
            if (response.isSuccessful && response.body != null) {
                val body: ByteArray = response.body!!.bytes().clone()
                if (TextUtils.isEmpty(mimetype)) {
                    mimetype = "text/html"
                }
                // The defaults are put in first, so a server header with exactly the same name
                // overwrites them. ArrayMap keys are case-sensitive, so names that differ only in
                // case are both kept.
                val mHeads = ArrayMap<String, String>()
                mHeads["Access-Control-Allow-Origin"] = "*"
                mHeads["Access-Control-Allow-Headers"] = "X-Requested-With"
                mHeads["Access-Control-Allow-Methods"] = "POST, GET, OPTIONS, DELETE"
                mHeads["Access-Control-Allow-Credentials"] = "true"
                for (i in 0 until response.headers.size) {
                    mHeads[response.headers.name(i)] = response.headers.value(i)
                }
                // This constructor of WebResourceResponse rejects an empty reason phrase. Some
                // responses arrive with an empty message, for example over HTTP/2, so "OK" is used
                // in its place.
                var reasonPhrase = response.message
                val statusCode = response.code
                if (TextUtils.isEmpty(reasonPhrase)) {
                    reasonPhrase = "OK"
                }
                // Takes the charset from the body's Content-Type and falls back to utf-8.
                val encoding = response.body!!.contentType()?.charset()?.name() ?: "utf-8"
                if (!TextUtils.isEmpty(response.headers.get("Content-Type"))) {
                    val type = response.headers.get("Content-Type")
                    // Keeps the text before the first comma; for example, "image/png,x" becomes
                    // "image/png".
                    val mime = type!!.split((",").toRegex()).dropLastWhile {
                        it.isEmpty()
                    }.toTypedArray()[0]
                    // 图片文件缓存
                    if (mime.matches(("image/.*").toRegex())) {
                        // Only bodies larger than 1000 bytes are cached; smaller ones are fetched
                        // again on every request.
                        if (body.size > 1000) {
                            resources.put(requestUrl, body)
                        }
                    }
                    // js文件缓存
                    if (mime.matches(("application/javascript").toRegex())) {
                        if (body.size > 1000) {
                            resources.put(requestUrl, body)
                        }
                    }
                    // Drops the parameters; for example, "text/html; charset=utf-8" becomes
                    // "text/html", because the charset is already passed separately as the
                    // encoding.
                    mimetype = mime.split((";").toRegex()).dropLastWhile {
                        it.isEmpty()
                    }.toTypedArray()[0]
                }
                return WebResourceResponse(
                        mimetype,
                        encoding,
                        statusCode,
                        reasonPhrase,
                        mHeads,
                        body.inputStream()
                )
            }
            response.close()
        } catch (e: IOException) {
            Log.e("tiaoshi", "interceptedRequest:$e")
        }
        return null
    }

    private fun setWebViewJavaScript() {
        // "JsAndroidBridge" is the global name the page uses to call the app, and every call is
        // passed on to receiveWebViewResponse.
        requireView().findViewById<WebView>(R.id.webview_subject).addJavascriptInterface(object : JSAndroidBridge() {
            override fun onCalled(response: JSResponse) {
                receiveWebViewResponse(response)
            }
        }, "JsAndroidBridge")
    }



    /**
     * Does nothing once the fragment is detached from its activity. The work moves to the UI
     * thread because JavaScript interface calls arrive on a background thread, and the presenter
     * and listener are touched from there.
     */
    private fun receiveWebViewResponse(response: JSResponse) {
        activity?.let {
            when (response.handler) {
                //公共考试的WebViewJavascriptBridge
                EXAM_HANDLER -> {
                    it.runOnUiThread {
                        when (response.action) {
                            //试题选项点击
                            EXAM_ACTION_UPDATE -> {
                                // The page's parameters are parsed into a new PaperSubject. That
                                // copy is read only for the answer and options; the listener
                                // receives the presenter's own subject.
                                response.parameters?.let { parameters ->
                                    val subject = Gson().fromJson(parameters.toString(), PaperSubject::class.java)
                                    onWebViewSubjectOptionClick(subject)
                                }
                            }
                            else -> {
                                LogTools.e("exam", "this action not handler ${response.action}")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles an answer change from the page. For a mind subject, the typed answer serves as both
     * values and is stored in the presenter. For single and multiple choice, both answers are
     * computed by the presenter first, and then the page's option list is applied. The last value
     * passed to the listener says whether the answer is non-empty.
     */
    private fun onWebViewSubjectOptionClick(subject : PaperSubject) {
        //点击选项
        var answer: String?
        var onlyAnswer: String?
        if (subject.mindSubject()) {//思维题
            answer = subject.subjectiveUserAnswer
            onlyAnswer = subject.subjectiveUserAnswer
            //同步webView选项
            mPresenter.setMindSubjectAnswer(subject.subjectiveUserAnswer)
        } else { //单选题多选题
            answer = mPresenter.calcSubjectSubmitResult()
            onlyAnswer = mPresenter.calcSubjectV4SubjectResult()
            //同步webView选项
            mPresenter.setChoiceAnswer(subject.optionList)
        }
        //监听点击
        onSubjectOptionClickListener?.onSubjectOptionClick(mPresenter.subject!!,
                answer,
                onlyAnswer,
                EmptyHelper.isNotEmptyOrNotNull(answer)
        )
    }

    /**
     * 网页加载错误
     */
    private fun handleWebError(errorUrl: String?, errorCode: Int, errorMsg: String?) {
        // Logs URL, code and message, whatever the cause of the error.
        LogTools.e("exam", "[handleWebError] url:$errorUrl \n code:$errorCode \n msg: $errorMsg")
        // With no connection, the network error view is shown and the method returns early, so the
        // generic error view does not replace it.
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            requireView().findViewById<SimpleStateView>(R.id.status_view)?.showNetworkError()
            return
        }
        if (requireView().findViewById<SimpleStateView>(R.id.status_view) != null) {
            requireView().findViewById<SimpleStateView>(R.id.status_view)?.showError()
        }
    }

}
