/*
 * String course-status values; OFFLINE groups archived and deleted for membership checks.
 */
package com.ralmeren.model.data.course

object CourseStatus {

  const val UNPUBLISHED = "unpublished"
  const val PUBLISHED = "published"
  const val ARCHIVED = "archived"
  const val DELETE = "deleted"

  val OFFLINE = arrayListOf(ARCHIVED, DELETE)
}
