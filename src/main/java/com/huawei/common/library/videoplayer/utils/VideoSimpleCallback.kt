/*
 * Gives empty bodies for every VideoAllCallBack method, so an open subclass overrides only the
 * player events it needs and ignores the rest.
 */
package com.huawei.common.library.videoplayer.utils

import com.huawei.common.library.videoplayer.listener.VideoAllCallBack

open class VideoSimpleCallback : VideoAllCallBack {
    override fun onViewReleased() {

    }

    override fun onSpeedChange(srcSpeed: String?, dstSpeed: String?, currentTime: Long) {

    }

    override fun onVideoPlay(position: Long) {

    }

    override fun onVideoPause(position: Long) {

    }

    override fun onVideoBuffering(position: Long) {

    }

    override fun onVideoComplete(isComplete: Boolean, position: Long) {

    }

    override fun onVideoAutoComplete(position: Long) {

    }

    override fun onVideoSeek(startPosition: Long, endPosition: Long) {

    }

    /**
     * Left empty, so no seek happens unless a subclass overrides it.
     */
    override fun seekToLastPosition() {

    }

}
