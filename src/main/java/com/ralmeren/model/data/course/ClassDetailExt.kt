/*
 * Classifies a class's course and enrollment windows by asking DateUtil for a flag over a
 * start/end pair; each check is true only for its one flag.
 */
package com.ralmeren.model.data.course

import com.ralmeren.utils.base.DateUtil

fun ClassDetail.isCourseEnd(): Boolean {
  return DateUtil.getEnrollmentDateFlag(start, end) == DateUtil.FLAG_COURSE_END
}

fun ClassDetail.isCourseNotStart(): Boolean {
  return DateUtil.getEnrollmentDateFlag(start, end) == DateUtil.FLAG_COURSE_NOT_START
}

/**
 * The enrollment checks reuse the course-end and not-started flags, applied to the enrollment
 * dates instead.
 */
fun ClassDetail.isEnrollEnd(): Boolean {
  return DateUtil.getEnrollmentDateFlag(enrollment_start, enrollment_end) == DateUtil.FLAG_COURSE_END
}

fun ClassDetail.isEnrollNotStart(): Boolean {
  return DateUtil.getEnrollmentDateFlag(enrollment_start, enrollment_end) == DateUtil.FLAG_COURSE_NOT_START
}
