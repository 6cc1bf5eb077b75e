/*
 * Reports whether a course status is archived or deleted; null or any other status counts as
 * online.
 */
package com.ralmeren.mcourse.utils

class CourseStatusUtil {
    companion object{
        private const val ARCHIVED = "archived"
        private const val DELETE = "deleted"
        fun isOffline(status:String?): Boolean {
            return status in listOf(ARCHIVED, DELETE)
        }
    }
}
