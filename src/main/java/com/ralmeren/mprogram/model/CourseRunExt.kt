package com.ralmeren.mprogram.model

import com.ralmeren.utils.base.DateUtil

/**
 * Uses the course's own start and end. The two checks below use the enrollment window.
 */
fun CourseRun.isCourseNotStart(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.start, this.end) == 1
}

fun CourseRun.isEnrollEnd(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.enrollmentStart, this.enrollmentEnd) == 2
}

fun CourseRun.isEnrollNotStart(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.enrollmentStart, this.enrollmentEnd) == 1
}
