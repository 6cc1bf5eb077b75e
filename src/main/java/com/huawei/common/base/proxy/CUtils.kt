/*
 * Builds ExoPlayer data sources and turns image and avatar paths into full URLs. Remote video
 * normally goes through one shared on-disk LRU cache over the video OkHttp client from
 * CAppProxy.mNetWorkProvider. When CAppProxy.isRalmeRen is true, remote video uses uncached HTTP
 * with environment headers instead. Local files skip both paths. The URL builders return "" for
 * null or empty input, and the two URL checks return false for it.
 */
package com.huawei.common.base.proxy

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object CUtils {
    /**
     * 视频缓存删除策略
     */
    val cacheEvictor = LeastRecentlyUsedCacheEvictor(500L * 1024 * 1024)

    /**
     * 视频播放器缓存
     */
    val videoCache: SimpleCache

    /**
     * Runs once, on first access to CUtils, and needs CAppProxy.application to be ready by then.
     * The cache lives in cacheDir/VideoCache. ExoPlayer allows only one SimpleCache per directory
     * at a time, and holding it in this object keeps a single instance per process.
     */
    init {
        videoCache = SimpleCache(
            File(
                CAppProxy.application.cacheDir,
                "VideoCache"
            ), cacheEvictor, ExoDatabaseProvider(CAppProxy.application), null, false, true
        )
    }

    fun buildDataSourceFactory(
        userAgent: String?,
        listener: TransferListener?, isLocalFile: Boolean
    )
            : DataSource.Factory {
        // Local playback uses DefaultDataSourceFactory, with no cache and no extra headers.
        if (isLocalFile) {
            return DefaultDataSourceFactory(CAppProxy.application, userAgent, listener)
        }

        // RalmeRen sends the environment cookie and host as Cookie and Referer headers, without
        // disk caching.
        if (CAppProxy.isRalmeRen) {
            // The user agent is fixed here; the userAgent argument is not used on this path.
            val dataSourceFactory = DefaultHttpDataSourceFactory("ralmeRen Android", listener)
            val defaultRequestProperties = dataSourceFactory.defaultRequestProperties
            // A null cookie or host URL is sent as an empty header value.
            defaultRequestProperties["Cookie"] = CAppProxy.environment.cookie ?: ""
            defaultRequestProperties["Referer"] = CAppProxy.environment.hostUrl ?: ""
            return dataSourceFactory
        }
        // Reads are served from videoCache first; misses go to the network through the video
        // OkHttp client and are written back to the cache.
        return CacheDataSourceFactory(videoCache,
            OkHttpDataSourceFactory(
                CAppProxy.mNetWorkProvider.getVideoOkHttpClient(),
                userAgent, listener))
    }

    /**
     * 生成讨论区的image链接
     * ① /tiny-lts/{region}/images/{Week1_Overview_1.jpg}
     * ② /edx/{url}/{Week1_Overview_1.jpg}
     */
    fun getDiscussionAttachUrl(imageUrl: String?): String {
        if (imageUrl.isNullOrEmpty()) {
            return ""
        }
        return if (Regex("http.*/tiny-lts/.*/images.*").matches(
                imageUrl
            )
        ) {
            CAppProxy.environment.getImageUrl(imageUrl.replace(Regex("http.*/tiny-lts/"), "")) ?: ""
        } else {
            // 非tiny地址转为网关地址
            CEnvConst.MAG_BASE_URL + CEnvPath.gateWayPath +
                    imageUrl.replace(".*/edx/".toRegex(), "")
        }
    }

    /**
     * @param url 带空格时取最后一段作为userId，否则去掉首字符后作为账号
     */
    fun getUserHeaderUrl(url: String?): String {
        var headerUrl = ""
        if (url.isNullOrEmpty()) {
            return headerUrl
        }
        // Example: "a b 123" uses "123", and "x123" drops the first character to get "123". Both
        // give MAG_BASE_URL + "ProxyForImage/w3labyellowpage/face/123/120?method=getStream". A
        // trailing space leaves an empty last segment, which gives "".
        headerUrl = if (url.contains(" ")) {
            val ids = url.split(" ").toTypedArray()
            appendW3HeaderWithUserId(ids[ids.size - 1])
        } else {
            appendW3HeaderWithAccount(url)
        }
        return headerUrl
    }

    private fun appendW3HeaderWithUserId(userId: String?): String {
        if (userId.isNullOrEmpty()) {
            return ""
        }
        return CEnvConst.MAG_BASE_URL + "ProxyForImage/" +
                CEnvPath.SERVICE_W3YELLOWPAGE +
                userId + "/120?method=getStream"
    }

    private fun appendW3HeaderWithAccount(account: String?): String {
        // A one-character account is returned as-is instead of being made into a URL. For example,
        // "x" returns "x".
        if (account != null && account.length > 1) {
            val userId = account.substring(1)
            return appendW3HeaderWithUserId(userId)
        }
        return account ?: ""
    }

    // 既不是http链接也不是本地存储路径的，视为OBS相对路径
    fun isObsImageUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return !url.startsWith("http") && !url.startsWith("/storage/emulated")
    }

    fun isLocalResourceUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Only the "/storage/emulated" prefix counts as local. Another absolute path, such as
        // "/data/x", is false here but true for isObsImageUrl.
        return url.startsWith("/storage/emulated")
    }
}
