/*
 * Starts playback at the last studied component, which may be null, or at the first.
 */
package com.ralmeren.mcourse.views.microcourse.contract

import com.huawei.common.base.model.course.CourseComponent

interface PlayWithLastStudy {

    fun playLastCourse(courseComponent: CourseComponent?)

    fun playFirstCourse()

}
