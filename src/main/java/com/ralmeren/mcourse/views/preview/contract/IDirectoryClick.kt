/*
 * Callback for a tapped directory entry, giving its position and component.
 */
package com.ralmeren.mcourse.views.preview.contract

import com.huawei.common.base.model.course.CourseComponent

interface IDirectoryClick {
    fun onItemClick(position: Int,courseComponent: CourseComponent)
}
