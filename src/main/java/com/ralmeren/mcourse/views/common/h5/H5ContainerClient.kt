/*
 * Decides where the WebView of the H5 container loads each resource from. URLs carrying a marker
 * query fragment are served locally: icons come from app drawables, and the recorded audio file
 * and images come through WebViewUtil.editResponse. Other URLs are first offered to native
 * resource matching. Whatever is not served locally is routed by method: GET goes through
 * WebViewService, POST goes to the parent client with a wrapped request and CORS headers added,
 * and other methods go to the parent unchanged.
 */
package com.ralmeren.mcourse.views.common.h5

import android.os.Build
import android.util.ArrayMap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.huawei.common.h5.H5WebViewClient
import com.ralmeren.constants.Config
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.WebViewService
import com.ralmeren.mcourse.utils.WebViewUtil

/**
 * H5Container的WebViewClient
 *
 */
open class H5ContainerClient : H5WebViewClient() {

    companion object {
        private const val TAG = "H5ContainerClient"
        /**
         * Fixed at false here. host and baseUrl read it once, when the companion is initialized,
         * so changing it later does not change them.
         */
        private var isNativeDevelop = false

        /**
         * Outside native development, host is apiHostURL with its first eight characters dropped.
         * It is placed unescaped into the regexes below, so its dots match any character.
         */
        val host = if (isNativeDevelop) "10.36.69.227:8080" else
            Config.getInstance().apiHostURL.substring(8)

        val baseUrl = if (isNativeDevelop) "http://$host/"
        else {
            Config.getInstance().apiHostURL + Config.getInstance().h5MobileUrl
        }

        /**
         * A page adds one of these fragments to a URL to ask for local handling. Each fragment is
         * cut out of the URL before the URL is matched or turned into a path.
         */
        private const val TYPE_IMAGE_ICON = "imageType=icon"
        private const val TYPE_FILE_IMAGE = "fileType=image"
        private const val TYPE_FILE_AUDIO = "fileType=audio"
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (request != null && request.url != null) {
            var tempUrl = request.url.toString()

            // The branches exclude each other and are checked in this order, so a URL holding both
            // the icon and image markers is treated as an icon. A miss in the icon or audio branch
            // falls through to the method routing below, with the marker already removed.
            if (tempUrl.contains(TYPE_IMAGE_ICON)) { // image type icon
                tempUrl = tempUrl.replace(TYPE_IMAGE_ICON, "")
                val id = getDrawableId(tempUrl)
                if (id > 0) {
                    return WebViewUtil.getLocalDrawableResource(view?.context, id)
                }
            } else if (tempUrl.contains(TYPE_FILE_AUDIO)) { // file type audio
                tempUrl = tempUrl.replace(TYPE_FILE_AUDIO, "")
                val audioPath = tempUrl.replace(Regex("http.*$host"), "")
                // matches needs the whole URL to fit, so anything after .wav sends the request on
                // to the method routing.
                if (tempUrl.matches(Regex(".*/audio_record/androidAudio.wav"))) {
                    return WebViewUtil.editResponse("audio/x-aac", audioPath)
                }
            } else if (tempUrl.contains(TYPE_FILE_IMAGE)) { // file type image
                tempUrl = tempUrl.replace(TYPE_FILE_IMAGE, "")
                val imagePath = tempUrl.replace(Regex("http.*$host"), "")
                return WebViewUtil.editResponse("image/*", imagePath)
            } else {
                // 匹配本地资源
                val localResourceResponse = getNativeResourceResponse(view?.context, tempUrl)
                if (localResourceResponse != null) return localResourceResponse
            }

            // isNativeDevelop用于区分Native研发使用本地H5资源还是使用后端提供的H5资源，为true时把localhost:8080替换为host
            if (isNativeDevelop && tempUrl.startsWith("http://localhost:8080/")) {
                tempUrl = tempUrl.replace("localhost:8080", host)
            }

            val method = request.method
            val headers = request.requestHeaders
            if ("GET".equals(method, true)) {
                return WebViewService.interceptedRequest(tempUrl, headers)
            } else if ("POST".equals(method, true)) {
                // POST请求交给父类处理，并为返回结果加上跨域响应头
                return modifyWebResourceResponse(super.shouldInterceptRequest(view, WebResourceRequestImpl(request)))
            }
        }
        // Reached when the request or its URL is null, and for methods other than GET and POST;
        // here the original request is passed, not the wrapper.
        return super.shouldInterceptRequest(view, request)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // getErrorCode and getDescription of WebResourceError exist only from API 23, so older
        // devices skip the log but still reach the parent.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.i(TAG, "onReceivedError: ${request?.url} ${error?.errorCode} ${error?.description}")
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * A null response is returned unchanged. Otherwise permissive CORS headers are added, and an
     * ArrayMap is created first when the response has no header map.
     */
    private fun modifyWebResourceResponse(response: WebResourceResponse?): WebResourceResponse? {
        if (response != null) {
            if (response.responseHeaders == null) response.responseHeaders = ArrayMap<String, String>()
            response.responseHeaders["Access-Control-Allow-Origin"] = "*"
            response.responseHeaders["Access-Control-Allow-Headers"] = "X-Requested-With"
            response.responseHeaders["Access-Control-Allow-Methods"] = "POST, GET, OPTIONS, DELETE"
            response.responseHeaders["Access-Control-Allow-Credentials"] = "true"
        }
        return response
    }

    /**
     * Returns 0 when no pattern fits, which the caller treats as no local icon. Each regex must
     * match the whole URL. Order matters where one name starts another: icon_discussion_n and
     * icon_question_gray are tested before icon_discussion and icon_question, which would also
     * match them.
     */
    private fun getDrawableId(url: String): Int {
        val drawableId = when {
            Regex("http.*/img/volume1.*.png").matches(url) -> R.drawable.volume1
            Regex("http.*/img/volume2.*.png").matches(url) -> R.drawable.volume2
            Regex("http.*/img/volume3.*.png").matches(url) -> R.drawable.volume3
            Regex("http.*/img/discuss_like_nor.*.png").matches(url) -> R.drawable.icon_nav_agree_nor
            Regex("http.*/img/discuss_like_sel.*.png").matches(url) -> R.drawable.icon_nav_agree_sel
            Regex("http.*/img/icon_emty_handout.*.png").matches(url) -> R.drawable.course_empty
            Regex("http.*/img/placeholder_square.*.png").matches(url) -> R.drawable.image_placeholder
            Regex("http.*/img/collect_nor.*.png").matches(url) -> R.drawable.content_icon_collect_nor
            Regex("http.*/img/collect_sel.*.png").matches(url) -> R.drawable.content_icon_collect_sel
            Regex("http.*/img/default_person.*.png").matches(url) -> R.drawable.not_title2
            Regex("http.*/img/icon_accomplish_n.*.png").matches(url) -> R.drawable.icon_discussion_post_thread_question_accomplish_unread
            Regex("http.*/img/icon_accomplish_p.*.png").matches(url) -> R.drawable.icon_discussion_post_thread_question_accomplish_read
            Regex("http.*/img/icon_content_discuss.*.png").matches(url) -> R.drawable.icon_content_discuss
            Regex("http.*/img/icon_discussion_n.*.png").matches(url) -> R.drawable.icon_discussion_post_thread_discussion_unread
            Regex("http.*/img/icon_discussion.*.png").matches(url) -> R.drawable.icon_discussion_post_thread_discussion_read
            Regex("http.*/img/icon_question_gray.*.png").matches(url) -> R.drawable.icon_question_p
            Regex("http.*/img/icon_question.*.png").matches(url) -> R.drawable.icon_question_n
            Regex("http.*/img/icon_voice_bg.*.png").matches(url) -> R.drawable.bubblebox
            Regex("http.*/img/at.*.png").matches(url) -> R.drawable.at //选择@人
            Regex("http.*/img/icon_picture_plus_mark.*.png").matches(url) -> R.drawable.v2_zone_pic_pick_plus_mark
            else -> 0
        }
        return drawableId
    }
}
