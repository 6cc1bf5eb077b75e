/*
 * MVP contract for the course vertical screen. View is the set of display calls a presenter makes,
 * covering page data, per-block download state and video progress, events, thread creation and the
 * waiting dialog. Presenter covers loading, block lookup, discussion topics and video tracking,
 * plus collecting Rx disposables.
 */
package com.ralmeren.mcourse.views.unit.vertical

import android.os.Bundle
import com.huawei.common.base.model.course.BlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.business.discussion.model.DiscussionTopic
import io.reactivex.disposables.Disposable

/**
 * Both roles are nested here, so implementers refer to them as CourseVerticalContract.View and
 * CourseVerticalContract.Presenter.
 */
interface CourseVerticalContract {
    /**
     * Per-block updates are keyed by a non-null blockId string, while several other inputs such as
     * json, courseId and topic may be null and must be handled by the implementation.
     */
    interface View {
        fun showDownloadSuccess()

        /**
         * The JSON arrives as a nullable string, and nothing in the signature fixes its shape.
         */
        fun loadData(json: String?)

        /**
         * 下载状态
         */
        fun updateDownloadState(blockId: String, state: Int)

        /**
         * 播放进度
         */
        fun updateVideoProgress(blockId: String, position: Long)

        /**
         * 执行事件
         */
        fun execEventDispatch(eventName: String?, eventParams: String?)

        /**
         * 显示创建主题dialog
         */
        fun showCreateThread(courseId: String?, topic: DiscussionTopic?)

        /**
         * 刷新视频
         */
        fun updateVideoView(data: VideoData, blockModel: BlockModel)

        /**
         * Declared as a separate show and hide pair, so each show needs a matching hide call to
         * dismiss the dialog.
         */
        fun showWaitingDialog()

        fun hideWaitingDialog()
    }

    /**
     * Lookup methods return a nullable BlockModel, so callers must handle an unknown blockId or
     * topicId. getThreadTopic is paired with stopGetThreadTopic to cancel it.
     */
    interface Presenter {
        /**
         * Takes RxJava Disposable subscriptions so the presenter can hold them in one place.
         */
        fun addDisposable(disposable: Disposable)
        /**
         * 初始化查询所需要的数据
         */
        fun initData(bundle: Bundle?)

        /**
         * 初始化数据
         */
        fun loadData()

        /**
         * 查询视频播放进度
         */
        fun checkPlayProgress(blockId: String)

        /**
         * 查询下载状态
         */
        fun checkDownloadState(blockId: String)

        /**
         * 查询组件信息
         */
        fun getComponentList()

        /**
         * 获取到主题
         */
        fun getThreadTopic(courseId: String?, topicId: String?)

        /**
         * 停止获取主题
         */
        fun stopGetThreadTopic()

        /**
         * 通过主题id
         */
        fun getBlockModelByTopicId(topicId: String?): BlockModel?

        /**
         * 组装数据
         */
        fun getBlockModel(blockId: String): BlockModel?

        /**
         * 发送视频速度流程
         */
        fun trackSpeedEvent(blockId: String?, position: Long, from: String?, to: String?)

        /**
         * 播放事件
         */
        fun trackPlayEvent(
            type: String,
            blockId: String?,
            position: Long,
            isAutoComplete: Boolean
        )

        /**
         * 手动拖动
         */
        fun trackSeekEvent(
            blockId: String?,
            from: Long,
            to: Long
        )

        /**
         * 释放
         */
        fun release()
    }
}
