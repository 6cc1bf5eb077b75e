/*
 * Declares the MVP contract for the video home screen: the presenter is started with the screen's
 * Bundle, and the view exposes the operations the presenter drives, such as filling the video
 * list, showing the playing or unsupported block, seeking, toasts, network checks and opinion
 * queries.
 */
package com.huawei.common.business.dashboard.videohome

import android.os.Bundle
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract

interface VideoHomeContract {

    interface IPresenter {
        fun initData(bundle: Bundle?)
    }

    interface IView : BaseContract.IView {

        fun setVideoComponents(courseComponent: List<CourseComponent>?)

        fun showVideoDirection(courseId: String?)

        fun showPlayingBlock(courseComponent: CourseComponent,autoPlay:Boolean?)

        fun showUnSupportBlock()

        fun setScreenPortrait()

        fun toastLastVideo()

        fun toastBeginDownload(pausePlay : Boolean)

        fun seekVideoPlayer(currentPosition : Long)

        fun checkNetWork(courseId :String? , id :String)

        fun queryOpinion(courseId :String)
    }
}
