/*
 * Parameterizes BaseViewModel with a nullable CourseComponent, the same type the adapter's
 * playingVideoComponent field holds.
 */
package com.huawei.common.business.dashboard.video.model

import com.huawei.common.base.BaseViewModel
import com.huawei.common.base.model.course.CourseComponent

class PlayingVideoVM : BaseViewModel<CourseComponent?>()
