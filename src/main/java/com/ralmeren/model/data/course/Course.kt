/*
 * Derives the offline and visibility states of ClassDetail from its status and flags.
 */
package com.ralmeren.model.data.course

val ClassDetail.offline: Boolean
  get() = CourseStatus.OFFLINE.contains(course_status)

/**
 * For example, hidden true with is_active and is_course_staff both false gives false.
 */
val ClassDetail.isVisible: Boolean
  get() = !hidden || is_active || is_course_staff
