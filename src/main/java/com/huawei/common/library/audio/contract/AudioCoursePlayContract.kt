/*
 * Defines the two sides of an audio course playback screen: the Presenter receives user actions
 * (item clicks, previous and next, play or pause, seeking, paging, download and saving progress),
 * and the View is told what to show in return. Playback data reaches the view as media-session
 * types (MediaMetadataCompat, PlaybackStateCompat and lists of QueueItem), so the screen renders
 * whatever the session reports. Paging works in both directions: loadPrev and loadNext on the
 * presenter pair with finishLoadPrev, finishLoadNext and the two enable setters on the view. The
 * seek bar scheduler is driven as a start and stop pair.
 */
package com.huawei.common.library.audio.contract

import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Nests both roles, so implementations refer to them as AudioCoursePlayContract.View and
 * AudioCoursePlayContract.Presenter.
 */
interface AudioCoursePlayContract {

    /**
     * Metadata, playback state, cover, title and the audio list are all nullable here, so every
     * implementation must accept null for them.
     */
    interface View{

        /**
         * 刷新列表
         */
        fun updateList()

        /**
         * 设置专辑封面
         */
        fun setCourseCover(cover:String?)

        /**
         * 设置专辑标题
         */
        fun setCourseTitle(title: String?)

        /**
         * 重置播放器状态、进度、信息
         */
        fun resetPlayer()

        /**
         * 关闭当前页面
         */
        fun closePage()

        /**
         * Takes nothing and returns nothing, so the outcome of the check can only travel back
         * through other calls.
         */
        fun checkFloatingPermission()

        /**
         * 设置各按钮样式
         */
        fun updateButtonState(playIndex: Int, listSize: Int)

        /**
         * 加载上一页成功
         *
         * [isFirstPage] 是否没有更多上一页
         */
        fun finishLoadPrev(isFirstPage: Boolean)

        /**
         * 加载下一页成功
         *
         * [isLastPage] 是否没有更多下一页
         */
        fun finishLoadNext(isLastPage: Boolean)

        /**
         * 设置是否允许刷新上一页
         */
        fun setLoadPrevEnable(enable: Boolean)

        /**
         * 设置是否允许刷新下一页
         */
        fun setLoadNextEnable(enable: Boolean)

        /**
         * 设置默认的选中项
         */
        fun setDefaultIndex(index: Int)

        /**
         * 更新媒体数据
         */
        fun updateMediaMetadata(metadata: MediaMetadataCompat?)

        /**
         * 更新主进度信息
         */
        fun updateProgress(progress: Int)

        /**
         * 更新副进度信息
         */
        fun updateSecondaryProgress(progress: Int)

        /**
         * 更新时间
         */
        fun updateTimeLong(timeLong: Long)

        /**
         * 更新播放状态
         */
        fun updatePlaybackState(state: PlaybackStateCompat?)

        /**
         * 设置播放列表
         */
        fun setAudioList(list: List<MediaSessionCompat.QueueItem>?, courseId: String?)

        /**
         * 禁用下载功能
         */
        fun disableDownloadMenu()

        /**
         * 更新下载状态
         */
        fun updateDownloadState(index: Int)

        /**
         * 设置是来自于听课历史
         */
        fun setIsFromAudioCourse(isFromAudioCourse: Boolean)
    }


    /**
     * The intent, queueId, mediaId, seek position and queue index are nullable, so implementations
     * decide what a null means rather than the caller.
     */
    interface Presenter{
        //变更播放队列
        fun changeMusicQueue(intent: Intent?)

        /**
         * 点击某项
         */
        fun clickItem(queueId: Long?,mediaId: String?)

        /**
         * 点击上一首
         */
        fun clickLast()

        /**
         * 点击下一首
         */
        fun clickNext()

        /**
         * 点击播放
         */
        fun clickPlayOrPause()

        /**
         * 拖动进度条事件
         */
        fun seekToPosition(position: Long?)

        /**
         * 加载上一页列表
         */
        fun loadPrev()

        /**
         * 加载下一页列表
         */
        fun loadNext()

        /**
         * 开启进度条消息队列
         */
        fun startSeekBarScheduler()

        /**
         * 停止进度条消息队列
         */
        fun stopSeekBarScheduler()

        /**
         * 更新当前播放目录
         */
        fun updateMediaPlayQueue(index: Int?)

        /**
         * 去下载
         */
        fun goToDownload()

        /**
         * 保存进度
         */
        fun saveProgress()

        /**
         * Declared apart from stopSeekBarScheduler and saveProgress, so under this contract
         * calling stop does not imply either of them.
         */
        fun stop()
    }
}
