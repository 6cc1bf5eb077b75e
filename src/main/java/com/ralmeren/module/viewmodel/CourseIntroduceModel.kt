/*
 * A BaseViewModel typed to CourseIntroducelInfo that adds no members of its own.
 */
package com.ralmeren.module.viewmodel

import com.huawei.common.base.BaseViewModel
import com.ralmeren.model.data.course.CourseIntroducelInfo

class CourseIntroduceModel : BaseViewModel<CourseIntroducelInfo>()
