/*
 * Declares the two sides of the course unit screen. The presenter reads its start data from a
 * Bundle, saves audio and video positions and starts downloads. The view receives the results as
 * calls that build the pager adapter, move the current page, switch between loading, error and
 * normal states, and open dialogs or other screens.
 */
package com.ralmeren.mcourse.views.unit.contractor

import android.os.Bundle

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.library.db.entity.DownloadItem
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.ralmeren.mcourse.views.introduce.dialog.AddEvaluationDialog

import java.util.ArrayList

interface CourseUnitContract {
    /**
     * Extends IVideoTitleListener, so any implementing view can also be passed where a title
     * listener is expected.
     */
    interface View : IVideoTitleListener {
        /**
         * 处理viewpage的联动
         */
        fun updateViewPagerStatus(courseComponent: CourseComponent?)

        fun updateCurrentItem(position: Int)

        fun initPosition(index: Int)

        fun initTitle(title: String)

        fun goToAudio(blockId: String?, isFromVideo: Boolean)

        fun getNoteSuccess(blockId: String)

        fun dismissWaitDialog()

        fun getScreenCapture(courseId: String?)

        fun setVerticalMenuVisible(visibility: Int)

        fun goToDownloadManager(courseId: String?)

        fun beginDoEvaluation()

        fun goBackCourseIntroduce()

        fun showEvaluationDialog(dialog: AddEvaluationDialog?)

        fun endEvaluation(success: Boolean)

        fun initSingleOne()
        fun initAdapter(courseComponents: ArrayList<CourseComponent>)
        fun showBeginDownload(target: CourseComponent?)
        fun showLoading()
        fun showError(throwable: Throwable)
        fun showNormal()
        fun checkNetWork(courseId: String?, blockId: String)
        fun addToDownload(downloadItem: DownloadItem, initPause: Boolean)
        fun startSeekLastPosition(position: Long)

    }

    interface Presenter {
        fun initData(bundle: Bundle?)

        /**
         * isFromVideo tells which of the two players the saved position came from.
         */
        fun saveAudioAndVideoPosition(blockId: String?, position: Long, isFromVideo: Boolean)


        fun downloadItem(blockId: String)


    }
}
