/*
 * Page identifiers that EventTrack.home and EventTrack.course put into each ClickEvent.
 */
package com.ralmeren.module.anlytics

object Module {

    // 首页
    const val HOME = "home_page"

    // 课程页
    const val COURSE = "course_page"

}
