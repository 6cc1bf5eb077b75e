/*
 * Preview screen view contract: takes the directory components and the first block to play, and
 * builds its bottom sheet and right menu.
 */
package com.ralmeren.mcourse.views.preview.contract

import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.mvp.BaseContract

interface IPreviewView: BaseContract.IView {
    fun setDirectory(mCourseComponents : List<CourseComponent>)

    fun playFirstBlock(courseComponent: CourseComponent)

    fun initBottomSheet()

    fun initRightMenu()
}
