/*
 * Receives the chosen directory component and whether it is first or last.
 */
package com.ralmeren.mcourse.views.microcourse.contract

import com.huawei.common.base.model.course.CourseComponent

interface OnDirSelectCallback {

    fun onDirItemSelected(courseComponent: CourseComponent,isFirst:Boolean,isLast:Boolean)

}
