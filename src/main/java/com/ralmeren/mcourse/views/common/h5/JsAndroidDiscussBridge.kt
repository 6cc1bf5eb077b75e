/*
 * Turns messages that a discussion web page sends through the JS bridge into native work: page
 * navigation, UI calls on the hosting container, app-wide bus events, voice and picture input, and
 * HTTP requests. onCalled passes each message to dispatchMessage, which picks a handler method by
 * the message's handler name and then by its action. A message with no handler or action, or with
 * an unknown handler or action, falls through to handleWithUrl, which sends the HTTP request
 * described in the message's own parameters. Answers reach the page through execCallBackFunction
 * or the network callback for that same message, using the container and WebView given at
 * construction.
 */
package com.ralmeren.mcourse.views.common.h5

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.h5.JSAndroidBridge
import com.huawei.common.h5.JSResponse
import com.huawei.common.utils.cache.TopicCache
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.widget.image.DragToFinishFullImageActivity
import com.ralmeren.constants.Config
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.model.api.common.OKHttpHelper
import com.ralmeren.model.api.discussion.DiscussionApi
import java.io.Serializable

/**
 * Every handler uses the container for native UI and the webView for callbacks and context, so
 * both must outlive the page's pending callbacks.
 */
class JsAndroidDiscussBridge(private val h5Container: H5ContainerInterface, private val webView: WebView) : JSAndroidBridge() {

    companion object {
        /**
         * Result code that the activity reports to its caller after a response is created
         * successfully in the addResponse action.
         */
        private const val COMMENT_AND_RESPONSE_OPERATION_SUCCESS_RESULT_CODE = 10

        // CommonRxBus event ids
        private const val OPEN_WEB_REFRESH = CommonActionType.RXBUS_EVENT_HT_NOTIFICATION
        /**
         * The thread and comment events carry either a parsed model or, for thread deletion, only
         * the identifier string.
         */
        private const val EVENT_MODIFY_THREAD = CommonActionType.RXBUS_EVENT_MODIFY_THREAD
        private const val EVENT_DELETE_THREAD = CommonActionType.RXBUS_EVENT_DELETE_THREAD
        private const val EVENT_ADD_RESPONSE = CommonActionType.RXBUS_EVENT_CREATE_COMMENT
        private const val EVENT_DELETE_COMMENT = CommonActionType.RXBUS_EVENT_DELETE_COMMENT
        private const val EVENT_MODIFY_COMMENT = CommonActionType.RXBUS_EVENT_MODIFY_COMMENT

        /**
         * Intent extra key under which the created comment is returned to the activity that asked
         * for the add-response page.
         */
        private const val DISCUSSION_RESPONSE = "discussion_response"
    }

    /**
     * Entry point for every message the page sends; all routing happens in dispatchMessage.
     */
    override fun onCalled(response: JSResponse) {
        dispatchMessage(h5Container, webView, response)
    }

    private fun dispatchMessage(container: H5ContainerInterface, webView: WebView, msg: JSResponse?) {
        // Resolved only when a handler first reads it. A Fragment container yields its hosting
        // activity, which is null when detached. An Activity container is used as is, and any
        // other container gives null, so actions that need an activity get null.
        val activity by lazy {
            when (container) {
                is Fragment -> container.activity
                is Activity -> container
                else -> {
                    null
                }
            }
        }
        // A null message is ignored with no callback to the page.
        msg?.let {
            // Either field missing or empty means the message only describes a raw request, e.g.
            // handler "" with action "x" goes straight to handleWithUrl.
            when (it.handler.isNullOrEmpty() || it.action.isNullOrEmpty()) {
                true -> handleWithUrl(it)
                false -> {
                    when (it.handler) {
                        "router" -> handleRouter(it, activity)
                        "discussion" -> handleDiscussion(it, container, activity)
                        "common" -> handleCommon(it)
                        "commonUIHandler" -> handleCommonUIHandler(it, container, activity)
                        else -> handleWithUrl(it)
                    }
                }
            }
        }
    }

    /**
     * Handles navigation requests; only the openNewPage action is understood here, all others go
     * to handleWithUrl.
     */
    private fun handleRouter(msg: JSResponse, activity: Activity?) {
        val context by lazy { webView.context }
        when (msg.action) {
            "openNewPage" -> {
                // Without parameters nothing happens, not even the URL fallback.
                msg.parameters?.let {
                    val url = it.getString("url")
                    val mainData = it.getString("mainData")
                    when (it.getString("pageName")) {
                        "threadDetail" -> {
                            // thread detail
                            CourseRouter.goToH5Page(
                                context,
                                CourseRouter.H5Intent(url, mainData)
                            )
                        }
                        "addResponse" -> {
                            // Opened for a result so that the caller's activity receives the
                            // created response when the add-response page finishes; needs the
                            // activity, not just a context.
                            CourseRouter.goToH5PageForResult(
                                activity,
                                REQUEST_CODE_ADD_RESPONSE,
                                CourseRouter.H5Intent(url)
                            )
                        }
                        "addComment" -> {
                            // Same for-result flow as addResponse, under the add-comment request
                            // code.
                            CourseRouter.goToH5PageForResult(
                                activity,
                                REQUEST_CODE_ADD_COMMENT,
                                CourseRouter.H5Intent(url)
                            )
                        }
                        "showComments" -> {
                            // view comments
                            CourseRouter.goToH5Page(
                                context,
                                CourseRouter.H5Intent(url, mainData)
                            )
                        }
                        "postTopicList" -> {
                            // request nothing to do
                        }
                        else -> handleWithUrl(msg)
                    }
                }
            }
            else -> handleWithUrl(msg)
        }
    }

    /**
     * Handles cross-page notifications and media input; unknown actions fall back to
     * handleWithUrl.
     */
    private fun handleCommon(msg: JSResponse) {
        when (msg.action) {
            "H5CrossPageNotification" -> {
                // The refresh event with the raw parameters is sent before and apart from the
                // typed events below, so listeners get it for every notification name.
                CommonRxBus.getInstance().send(CommonRxBus.Event(OPEN_WEB_REFRESH, msg.parameters))
                msg.parameters?.let {
                    val name = it.getString("name")
                    val data = it.getString("data")
                    // Unknown or missing names send only the refresh event above.
                    name?.run {
                        when (this) {
                            "kNotificationEditThread" -> {
                                // The notification data is a JSON string parsed with Gson; a
                                // thread without an identifier is not broadcast.
                                val modelThread = Gson().fromJson(
                                    data,
                                    DiscussionThread::class.java
                                )
                                if (!modelThread?.identifier.isNullOrEmpty()) {
                                    CommonRxBus.getInstance().send(
                                        CommonRxBus.Event(
                                            EVENT_MODIFY_THREAD,
                                            modelThread
                                        )
                                    )
                                }
                            }
                            "kNotificationDeleteThread" -> {
                                // For deletion only the identifier is broadcast, not the whole
                                // thread model.
                                val identifier = Gson().fromJson<DiscussionThread>(
                                    data,
                                    DiscussionThread::class.java
                                )?.identifier
                                if (!identifier.isNullOrEmpty()) {
                                    CommonRxBus.getInstance().send(
                                        CommonRxBus.Event(
                                            EVENT_DELETE_THREAD,
                                            identifier
                                        )
                                    )
                                }
                            }
                            "kNotificationEditComment" -> {
                                notifyComment(EVENT_MODIFY_COMMENT, data)
                            }
                            "kNotificationDeleteComment" -> {
                                notifyComment(EVENT_DELETE_COMMENT, data)
                            }
                        }
                    }
                }
            }
            "startRecording" -> {
                // The listener is set before recording starts so the finished recording is
                // reported to the callback of this very message.
                val inputHandler = DiscussionInputHandler.getInstance()
                inputHandler.setOnAudioRecordFinishListener(object : DiscussionInputHandler.OnAudioRecordFinishListener {
                    override fun onFinish(path: String, length: Int) {
                        // Built by string templating, e.g. path /a.amr and length 5 give
                        // {"path":"/a.amr","length":5}.
                        val arrayString = "{\"path\":\"$path\",\"length\":$length}"
                        execCallBackFunction(webView, msg, arrayString)
                    }
                })
                inputHandler.handleStartVoiceRecord()
            }
            "pickPictures" -> {
                val inputHandler = DiscussionInputHandler.getInstance()
                // Selected paths are sent back as a Gson JSON array, e.g. ["/p/1.jpg","/p/2.jpg"].
                inputHandler.setOnPicSelectListener(object : DiscussionInputHandler.OnPicSelectListener {
                    override fun onFinish(paths: MutableList<String>) {
                        val arrayString = Gson().toJson(paths)
                        execCallBackFunction(webView, msg, arrayString)
                    }
                })
                inputHandler.handleImageSelect()
            }
            "removePicture" -> {
                val inputHandler = DiscussionInputHandler.getInstance()
                msg.parameters?.let {
                    // fastjson's getIntValue gives 0 when index is absent, so a missing index
                    // removes the first selected image.
                    inputHandler.removeSelectedImagePath(it.getIntValue("index"))
                    execCallBackFunction(webView, msg, "{\"isSuccessful\":true}")
                }
            }
            else -> handleWithUrl(msg)
        }
    }

    /**
     * Parses comment JSON with Gson and posts it under the given event id; null data or a comment
     * without an identifier sends nothing.
     */
    private fun notifyComment(eventId: Int, datas: String?) {
        datas?.let {
            val modelComment = Gson().fromJson(datas, DiscussionComment::class.java)
            if (!modelComment?.identifier.isNullOrEmpty()) {
                CommonRxBus.getInstance().send(CommonRxBus.Event(eventId, modelComment))
            }
        }
    }

    /**
     * Handles UI requests from the page, mostly by delegating to the container; unknown actions
     * fall back to handleWithUrl.
     */
    private fun handleCommonUIHandler(msg: JSResponse, container: H5ContainerInterface, activity: Activity?) {
        val context by lazy { webView.context }
        when (msg.action) {
            "openActionSheet" -> {
                msg.parameters?.let {
                    // Only string titles are kept, e.g. ["Edit", 3, "Delete"] becomes [Edit,
                    // Delete]; a missing array still shows a sheet with an empty list.
                    val jsArray = it.getJSONArray("actionsTitles")
                    val titles: MutableList<String> = ArrayList()
                    jsArray?.let {
                        for (any in it) {
                            if (any is String) {
                                titles.add(any)
                            }
                        }
                    }
                    // The message is passed along so the container can answer the page with the
                    // chosen item.
                    container.showActionSheet(titles, webView, msg)
                }
            }
            "openAlert" -> {
                msg.parameters?.let {
                    val message = it.getString("message")
                    // Titles are filtered the same way as for the action sheet; the message text
                    // may be null.
                    val jsArray = it.getJSONArray("actionsTitles")
                    val titles: MutableList<String> = ArrayList()
                    jsArray?.let {
                        for (any in it) {
                            if (any is String) {
                                titles.add(any)
                            }
                        }
                    }
                    container.showAlert(message, titles, webView, msg)
                }
            }
            "showLoading" -> {
                container.showLoading()
            }
            "hideLoading" -> {
                container.hideLoading()
            }
            "showFullImage" -> {
                msg.parameters?.let {
                    // Index defaults to 0 when absent; a null activity is passed through as is.
                    val images = it.getJSONArray("images").toJavaList(String::class.java)
                    val index = it.getIntValue("index")
                    DragToFinishFullImageActivity.showFullImage(activity, images, index, false)
                }
            }
            "finishActivity", "popViewController" -> {
                // Both actions close the hosting activity; with no activity they do nothing.
                activity?.finish()
            }
            "showToast" -> {
                msg.parameters?.let {
                    ToastUtils.toastCenterShort(context, it.getString("toast"))
                }
            }
            "showEmptyPage" -> {
                msg.parameters?.let {
                    val message = it.getString("prompt")
                    container.showEmptyPage(message)
                }
            }
            else -> handleWithUrl(msg)
        }
    }

    /**
     * Joins the notificationUsers array with commas, e.g. ["a","b"] builds "a,b," and the trailing
     * comma is removed to give "a,b"; an empty array gives "".
     */
    private fun concatNotificationUsers(notifications: JSONObject): String {
        val webNotificationUsers = notifications.getJSONArray("notificationUsers")
                .toJavaList(String::class.java)
        val notificationUsersBuilder = StringBuffer()
        for (notificationUser in webNotificationUsers) {
            notificationUsersBuilder.append(notificationUser)
            notificationUsersBuilder.append(",")
        }
        return when (webNotificationUsers.isNotEmpty()) {
            true -> notificationUsersBuilder.deleteCharAt(notificationUsersBuilder.length - 1).toString()
            false -> ""
        }
    }

    /**
     * Handles discussion actions: topic lookup, edit dialogs and posting a response.
     */
    private fun handleDiscussion(msg: JSResponse, container: H5ContainerInterface, activity: Activity?) {
        val context by lazy { webView.context }
        when (msg.action) {
            "getTopicText" -> {
                // A missing topic_id is looked up as an empty id; the page always gets
                // {"topic_text": ...} back.
                val topicId = msg.parameters?.getString("topic_id")
                val topicText = JSONObject()
                topicText["topic_text"] = TopicCache.getTopicName(topicId ?: "")
                execCallBackFunction(webView, msg, topicText.toJSONString())
            }
            "postThread" -> {
                /**
                 * 使用H5自身的Url请求，不进行处理
                 */
            }
            "editThread" -> {
                // The fastjson object is written back to a JSON string so Gson can build the
                // model; isAudio is passed as the container's facilitatorClient flag.
                var modelThreadObject = msg.parameters?.getJSONObject("data")
                // fastjson getBoolean gives a nullable Boolean, so absent flags default to false.
                var isSubportal = msg.parameters?.getBoolean("isSubportal") ?: false
                var facilitatorClient = msg.parameters?.getBoolean("isAudio") ?: false
                if (modelThreadObject != null) {
                    var strObject = modelThreadObject.toJSONString()
                    var modelThread = Gson().fromJson(strObject, DiscussionThread::class.java)
                    if (modelThread != null) {
                        container.showModifyThread(modelThread, isSubportal, facilitatorClient)
                    }
                }
            }
            "addResponse" -> {
                // Runs only when both the data object and an activity exist; otherwise the page
                // gets no answer.
                msg.parameters?.getJSONObject("data")?.let {
                    activity?.let { activity ->
                        val imageUrls = it.getJSONArray("imageUrls").toJavaList(String::class.java)
                        // Users are sent as one comma-joined string, as built by
                        // concatNotificationUsers.
                        val notificationUsers = concatNotificationUsers(it)
                        DiscussionApi.getInstance().createResponse(
                                msg.parameters?.getString("course_id"),
                                it.getString("thread_id"),
                                it.getString("rawBody"),
                                it.getString("fileUrl"),
                                it.getIntValue("duration"),
                                imageUrls,
                                notificationUsers,
                                msg.parameters?.getBoolean("isSubportal") ?: false)
                                .subscribe({ modelComment ->
                                    container.hideLoading()
                                    // The result must be set before finish() so the activity that
                                    // opened this page for a result receives the new comment.
                                    val resultIntent = Intent()
                                    resultIntent.putExtra(DISCUSSION_RESPONSE, modelComment as Serializable)
                                    activity.setResult(COMMENT_AND_RESPONSE_OPERATION_SUCCESS_RESULT_CODE, resultIntent)
                                    ToastUtils.toastCenterShort(context,
                                            context.getString(R.string.response_add_success))
                                    // Other screens learn of the new response through the bus,
                                    // apart from the activity result.
                                    CommonRxBus.getInstance().send(CommonRxBus.Event(EVENT_ADD_RESPONSE, modelComment))
                                    activity.finish()
                                }, {
                                    // On failure the loading state is cleared and the activity
                                    // stays open, so the user can retry.
                                    container.hideLoading()
                                    ToastUtils.toastCenterShort(context,
                                            context.getString(R.string.create_new_data_request_exception))
                                })
                    }
                }
            }
            "editComment" -> {
                // Same flow as editThread, but parsed as a comment and shown in the modify-comment
                // UI.
                var modelCommentObject = msg.parameters?.getJSONObject("data")
                var isSubportal = msg.parameters?.getBoolean("isSubportal") ?: false
                var facilitatorClient = msg.parameters?.getBoolean("isAudio") ?: false
                if (modelCommentObject != null) {
                    var strObject = modelCommentObject.toJSONString()
                    var modelComment = Gson().fromJson(strObject, DiscussionComment::class.java)
                    if (modelComment != null) {
                        container.showModifyComment(modelComment, isSubportal, facilitatorClient)
                    }
                }
            }
            else -> handleWithUrl(msg)
        }
    }

    /**
     * Sends the request that the page describes with method, url, data and headers, replying
     * through the network callback for this message.
     */
    private fun handleWithUrl(message: JSResponse?) {
        // The callback is created even when there are no parameters, though no request is then
        // made.
        val networkCallback = getNetworkCallback(webView, message)
        message?.parameters?.let {
            val method = it.getString("method")
            var url = it.getString("url")
            if (url?.contains("https://learning-portal.example") == true) {
                val apiUrl = Config.getInstance().apiHostURL
                url = url.replace("https://learning-portal.example", apiUrl)
            }
            val data = it.getString("data")
            val jsHeader = it.getJSONObject("headers")
            // Only PATCH passes the page's headers; POST and PATCH send data; any other method,
            // including a missing one, sends nothing and the page gets no reply.
            when (method) {
                "PATCH" -> OKHttpHelper.doPatchAsync(url, jsHeader, data, networkCallback)
                "GET" -> OKHttpHelper.doGetAsync(url, false, networkCallback)
                "DELETE" -> OKHttpHelper.doDeleteAsync(url, false, networkCallback)
                "POST" -> OKHttpHelper.doPostAsync(url, false, data, networkCallback)
                else -> {
                    // no-op
                }
            }
        }
    }
}
