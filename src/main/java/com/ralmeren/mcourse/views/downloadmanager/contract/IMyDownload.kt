/*
 * Declares the callbacks for a My Download list. They signal when loading begins and ends, deliver
 * course records with a matching check list, refresh after deletion and report storage usage
 * figures.
 */
package com.ralmeren.mcourse.views.downloadmanager.contract

import com.huawei.common.base.mvp.BaseContract
import com.huawei.common.library.db.entity.CourseItem

interface IMyDownload : BaseContract.IView {
    fun loadFinish()
    fun loadDownloadCourseSuccess(downloadCourseRecords: List<CourseItem>, checkList: List<Boolean>)

    fun refreshAfterDelete(courseItems: List<CourseItem>, checkList: MutableList<Boolean>)
    fun showMemeorySize(currentProgress: Float, usedProgress: Float, myProgress: Int)

    fun beginLoad()
}
