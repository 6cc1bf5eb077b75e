/*
 * Declares the contract for a "my downloads" screen. The presenter loads from a Bundle via
 * initData, and the View gets load start and finish signals, course lists with parallel selection
 * flags, storage usage figures and an empty state.
 */
package com.huawei.common.library.download.contract

import android.os.Bundle
import com.huawei.common.library.db.entity.CourseItem

interface IMyDownload {
    interface Presenter {
        fun initData(bundle: Bundle?)
    }

    interface View {
        fun loadDownloadCourseSuccess(downloadCourseRecords: List<CourseItem>, checkList: List<Boolean>)

        fun loadFinish()
        fun beginLoad()
        fun refreshAfterDelete(courseItems: List<CourseItem>, checkList: List<Boolean>)
        fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int)
        fun showEmpty()
    }
}
