/*
 * Date-state checks on a course run, each comparing DateUtil's flag for a start/end pair with one
 * constant; course dates feed the first check, enrollment dates the other two.
 */
package com.ralmeren.mprogram.model

import com.ralmeren.utils.base.DateUtil

fun CourseRun.isCourseNotStart(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.start, this.end) == DateUtil.FLAG_COURSE_NOT_START
}

fun CourseRun.isEnrollEnd(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.enrollmentStart, this.enrollmentEnd) == DateUtil.FLAG_COURSE_END
}

fun CourseRun.isEnrollNotStart(): Boolean {
    return DateUtil.getEnrollmentDateFlag(this.enrollmentStart, this.enrollmentEnd) == DateUtil.FLAG_COURSE_NOT_START
}
