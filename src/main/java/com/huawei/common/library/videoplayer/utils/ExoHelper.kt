/*
 * Builds ExoPlayer media sources for a URI according to its content type, through one shared
 * instance. The constructor keeps the application context and a bandwidth meter. getMediaSource
 * chooses a DASH, SmoothStreaming, HLS or progressive source. Each source reads through a data
 * source factory built from the app's user agent, that meter and whether the URI is a local file.
 * Progressive URIs with the rtmp scheme use an RTMP data source instead, and any other content
 * type throws.
 */
package com.huawei.common.library.videoplayer.utils

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.huawei.common.base.proxy.CUtils

/**
 * 名字：ExoHelper
 */
class ExoHelper(cotext: Context?) {
    /**
     * Only the application context is kept, because the companion keeps one instance for the life
     * of the process.
     */
    private var mAppContext: Context? = null
    private var BANDWIDTH_METER: DefaultBandwidthMeter

    init {
        mAppContext = cotext?.applicationContext
        // A null context reaches this line as null, and the !! throws a NullPointerException.
        BANDWIDTH_METER = DefaultBandwidthMeter.Builder(mAppContext!!).build()
    }

    fun getMediaSource(uri: Uri, contentType: Int): MediaSource {
        val isLocal = Util.isLocalFileUri(uri)
        // Local files and network URIs get differently built factories, chosen by isLocal.
        val factory = buildMediaDataSourceFactory(isLocal)
        val mediaSource = when (contentType) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(factory),
                factory
            ).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(factory),
                factory
            ).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(factory).createMediaSource(uri)
            C.TYPE_OTHER -> {
                val isScheme = uri?.scheme == SUFFIX_RTMP
                if (isScheme) {
                    val dataSourceFactory = RtmpDataSourceFactory()
                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                } else {
                    ProgressiveMediaSource.Factory(factory).createMediaSource(uri)
                }
            }
            else -> {
                // A content type other than the four handled C constants throws here instead of
                // returning a source.
                throw IllegalStateException("Unsupported type: $contentType")
            }
        }
        return mediaSource
    }

    private fun buildMediaDataSourceFactory(isLocal: Boolean): DataSource.Factory {
        val userAgent =
            Util.getUserAgent(mAppContext!!, mAppContext!!.packageName)
        return CUtils.buildDataSourceFactory(userAgent, BANDWIDTH_METER, isLocal)
    }

    companion object {
        const val SUFFIX_M3U8 = "m3u8"
        const val SUFFIX_RTMP = "rtmp"

        /**
         * 单例模式
         */
        @Volatile
        private var instance: ExoHelper? = null

        /**
         * Uses double-checked locking on the volatile field. Only the first call's context is
         * used, and later calls ignore the context they pass.
         */
        fun getInstance(context: Context?): ExoHelper {
            if (instance == null) {
                synchronized(this) {
                    instance ?: ExoHelper(context).also { instance = it }
                }
            }
            return instance!!
        }
    }

}
