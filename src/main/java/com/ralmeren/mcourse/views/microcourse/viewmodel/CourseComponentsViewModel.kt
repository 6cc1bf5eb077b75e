/*
 * Holds a course's component list in LiveData so observers get each new list passed to
 * setCourseComponets.
 */
package com.ralmeren.mcourse.views.microcourse.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.huawei.common.base.model.course.CourseComponent

class CourseComponentsViewModel: ViewModel() {
    val componets = MutableLiveData<List<CourseComponent>>()
    fun setCourseComponets(courseComponets:List<CourseComponent>){
        componets.value = courseComponets
    }
}
