/*
 * Serves selected web requests from bundled assets instead of the network.
 * getNativeResourceResponse maps a URL to an asset path through getAssetFilePath, which chooses a
 * lookup from the last path segment. Scripts need an exact file name match in nativeJs, and
 * stylesheets only need a substring match in nativeCss. png, svg and gif URLs go through the regex
 * table in getNativeImgPath. A found path is opened from assets and wrapped in a
 * WebResourceResponse, and a null at any step means the URL gets no local response.
 */
package com.huawei.common.h5

import android.content.Context
import android.net.http.SslError
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class H5WebViewClient : WebViewClient() {
    /**
     * These are public mutable ArrayLists in the companion, so entries added anywhere change the
     * lookups of every instance.
     */
    companion object {
        private const val TAG = "H5WebViewClient"

        // 本地js包路径
        val nativeJs: ArrayList<String> = arrayListOf(
            "h5/js/axios.min.js",
            "h5/js/highlight.min.js",
            "h5/js/vue.min.js",
            "h5/js/vue-router.min.js",
            "h5/js/marked.min.js",
            "h5/js/vue-i18n.min.js",
            "h5/js/bscroll.min.js",
            "h5/js/echarts.min.js"
        )

        // 本地css包路径
        val nativeCss: ArrayList<String> = arrayListOf(
            "h5/css/a11y-dark.min.css",
            "h5/css/element-ui.css"
        )
    }

    private fun getAssetFilePath(url: String): String? {
        val fileName = url.split("/").last()
        // A URL ending in "/" yields an empty last segment and returns null here.
        if (fileName.isNotEmpty()) {
            if (fileName.endsWith(".js")) {
                // Needs an exact name match: ".../lib/vue.min.js" maps to "h5/js/vue.min.js", but
                // "vue.js" matches nothing.
                return nativeJs.firstOrNull { it.split("/").last() == fileName }
            }

            if (fileName.endsWith(".css")) {
                // Uses a substring test, so a request for "ui.css" or "min.css" also returns the
                // first list entry that contains it, such as "h5/css/element-ui.css".
                return nativeCss.firstOrNull { it.contains(fileName) }
            }

            if (fileName.endsWith(".png", ignoreCase = true) || fileName.endsWith(".svg", ignoreCase = true) || fileName.endsWith(".gif", ignoreCase = true)) {
                // Images are looked up by the whole URL, not the file name, because the table
                // matches regexes against the full string.
                return getNativeImgPath(url) ?: return null
            }
        }
        return null
    }

    /**
     * 将url与assets内的资源路径一一对应
     */
    private fun getNativeImgPath(url: String):String? {
        // matches() must cover the whole URL, and ".*" lets any text sit between name and
        // extension. So "ic_down.*png" would also accept "ic_downfinish_w_nobg.png", which is why
        // the longer names come before their prefixes, as with ic_pause_video_big before
        // ic_pause_video. Only URLs starting with "http" can match.
        return when {
            Regex("http.*/img/bg_gamebanner.*png").matches(url) -> "h5/img/bg_gamebanner.png"
            Regex("http.*/img/ic_audio.*svg").matches(url) -> "h5/img/ic_audio.svg"
            Regex("http.*/img/ic_audio_nobg.*png").matches(url) -> "h5/img/ic_audio_nobg.png"
            Regex("http.*/img/ic_back_arrow.*svg").matches(url) -> "h5/img/ic_back_arrow.svg"
            Regex("http.*/img/ic_document.*svg").matches(url) -> "h5/img/ic_document.svg"
            Regex("http.*/img/ic_downfinish_w_nobg.*png").matches(url) -> "h5/img/ic_downfinish_w_nobg.png"
            Regex("http.*/img/ic_down.*png").matches(url) -> "h5/img/ic_down.png"
            Regex("http.*/img/ic_downloading.*gif").matches(url) -> "h5/img/ic_downloading.gif"
            Regex("http.*/img/ic_exam.*svg").matches(url) -> "h5/img/ic_exam.svg"
            Regex("http.*/img/ic_exit_fullscreen.*svg").matches(url) -> "h5/img/ic_exit_fullscreen.svg"
            Regex("http.*/img/ic_fullscreen.*svg").matches(url) -> "h5/img/ic_fullscreen.svg"
            Regex("http.*/img/ic_job_evaluation.*svg").matches(url) -> "h5/img/ic_job_evaluation.svg"
            Regex("http.*/img/ic_live.*svg").matches(url) -> "h5/img/ic_live.svg"
            Regex("http.*/img/ic_lock.*svg").matches(url) -> "h5/img/ic_lock.svg"
            Regex("http.*/img/ic_mooc_satisfaction.*svg").matches(url) -> "h5/img/ic_mooc_satisfaction.svg"
            Regex("http.*/img/ic_pause_video_big.*svg").matches(url) -> "h5/img/ic_pause_video_big.svg"
            Regex("http.*/img/ic_pause_video.*svg").matches(url) -> "h5/img/ic_pause_video.svg"
            Regex("http.*/img/ic_pc_only.*svg").matches(url) -> "h5/img/ic_pc_only.svg"
            Regex("http.*/img/ic_play_video_big.*svg").matches(url) -> "h5/img/ic_play_video_big.svg"
            Regex("http.*/img/ic_play_video.*svg").matches(url) -> "h5/img/ic_play_video.svg"
            Regex("http.*/img/ic_subjective.*svg").matches(url) -> "h5/img/ic_subjective.svg"
            Regex("http.*/img/ic_survey.*svg").matches(url) -> "h5/img/ic_survey.svg"
            Regex("http.*/img/ic_tag_exam.*svg").matches(url) -> "h5/img/ic_tag_exam.svg"
            Regex("http.*/img/ic_tag_file.*svg").matches(url) -> "h5/img/ic_tag_file.svg"
            Regex("http.*/img/ic_tag_live.*svg").matches(url) -> "h5/img/ic_tag_live.svg"
            Regex("http.*/img/ic_tag_playback.*svg").matches(url) -> "h5/img/ic_tag_playback.svg"
            Regex("http.*/img/ic_unlock.*svg").matches(url) -> "h5/img/ic_unlock.svg"
            Regex("http.*/img/ic_video_play.*svg").matches(url) -> "h5/img/ic_video_play.svg"
            else -> null
        }
    }

    /**
     * The MIME type comes from the path's extension, and "utf-8" is set for every type, images
     * included. The asset stream is handed to the response and not closed here. A missing asset
     * makes open throw, and the error is logged and turned into null.
     */
    private fun getNativeResource(ctx: Context, path: String): WebResourceResponse? {
        return try {
            WebResourceResponse(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)),
                "utf-8",
                ctx.assets.open(path)
            )
        } catch (e: Exception) {
            Log.e(TAG, "getNativeResource", e)
            null
        }
    }

    /**
     * Returns null for a null context or an unmapped URL, so nothing is opened in those cases.
     */
    fun getNativeResourceResponse(ctx: Context?, url: String): WebResourceResponse? {
        val path = getAssetFilePath(url)
        if (null != path && null != ctx) {
            return getNativeResource(ctx, path)
        }

        return null
    }

    /**
     * Delegates to the default WebViewClient handling, which cancels the load on an SSL error.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
    }
}
