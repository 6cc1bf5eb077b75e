/*
 * Presenter for the course audio screen, on top of BaseAudioPlayPresenter. initData subscribes to
 * the RxBus stream and asks the view to refresh its list on each audio-completed event. When
 * playback switches media, updateCurrentComponent resolves the block in the cached course tree,
 * reports the position to EdxWareReport, then calls updateLearningUnit, which is empty here.
 */
package com.ralmeren.mcourse.views.audio

import android.content.Context
import android.os.Bundle
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.business.analytic.ware.EdxWareReport
import com.huawei.common.library.audio.contract.AudioCoursePlayContract
import com.huawei.common.library.audio.presenter.BaseAudioPlayPresenter
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.Disposable

class AudioCoursePlayPresenter(v: AudioCoursePlayContract.View, ctx: Context) :
    BaseAudioPlayPresenter(v, ctx) {

    /**
     * Passed to EdxWareReport.goToPosition alongside the newly resolved component.
     */
    private var lastVerticalId: String? = null

    override fun initData(argument: Bundle?) {
        super.initData(argument)
        RxBus.getInstance().toObserverable()
            .subscribe(object : SimpleObserver<RxBus.Event>() {
                override fun onSubscribe(d: Disposable) {
                    // Collecting the subscription in compositeDisposable lets it be disposed
                    // together with the presenter's other subscriptions.
                    compositeDisposable.add(d)
                }

                override fun onNext(t: RxBus.Event) {
                    super.onNext(t)
                    if (t.code == ActionType.RXBUS_AUDIO_COMPLETED) {
                        mBaseView.updateList()
                    }
                }
            })
    }

    override fun updateLearningUnit() {

    }

    override fun goToDownload() {
        CourseRouter.showCourseDownload(
            mContext,
            courseId,
            courseTitle,
            courseCover,
            courseType
        )
    }

    override fun updateCurrentComponent(mediaId: String?) {
        courseId?.let {
            // Only course ids containing "course-v1" are handled, and the media id must contain a
            // ':'; e.g. "x:b1" splits into ["x", "b1"] and "b1" is looked up as the block id.
            if (it.contains("course-v1") && mediaId != null) {
                val ids = mediaId.split(":")
                if (ids.size > 1) {
                    // If the course is not cached or the block is not found, currentComponent
                    // becomes null and is still reported.
                    currentComponent = CEdxCourseCache.getCourseDataFromAppLevelCache(courseId)
                        ?.findByBlockId(ids[1])
                    EdxWareReport.goToPosition(currentComponent, lastVerticalId)
                    updateLearningUnit()
                }
            }
        }
    }
}
