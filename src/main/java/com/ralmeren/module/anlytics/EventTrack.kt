/*
 * Turns UI actions into analytics events. Each method builds one event object from its arguments
 * and calls track() on it at once, keeping no state between calls. home and course fix the page
 * through Module. The tab-click methods map a zero-based tab position to an Element name and then
 * delegate to home or course.
 */
package com.ralmeren.module.anlytics

import com.huawei.common.business.analytic.click.ClickEvent
import com.huawei.common.business.analytic.click.CourseDetailEvent
import com.huawei.common.business.analytic.click.EnrollEvent
import com.huawei.common.business.analytic.click.MClickEvent
import com.huawei.common.business.analytic.click.TrailEvent
import com.huawei.common.business.analytic.click.VisitEvent

object EventTrack {

    /**
     * Forwards all six arguments, in the same order, to TrailEvent; position is passed through
     * unchecked.
     */
    fun trail(
        block: String,
        element_name: String,
        course_id: String,
        target_url: String,
        visit_source: String,
        position: Int
    ) {
        TrailEvent(block, element_name, course_id, target_url, visit_source, position).track()
    }

    /**
     * course detail event
     */
    fun courseDetail(
        course_id: String,
        course_name: String,
        current_url: String,
        visit_source: String
    ) {
        CourseDetailEvent(course_id, course_name, current_url, visit_source).track()
    }

    /**
     * enroll event
     */
    fun enroll(courseId: String, currentUrl: String, visitSource: String) {
        EnrollEvent(courseId, currentUrl, visitSource).track()
    }

    /**
     * Home page click event
     */
    fun home(element: String) {
        ClickEvent(Module.HOME, element).track()
    }

    /**
     * Course page click event
     */
    fun course(element: String) {
        ClickEvent(Module.COURSE, element).track()
    }

    /**
     * Unlike home and course, this sends a bare name through MClickEvent with no Module page
     * attached.
     */
    fun click(name: String) {
        MClickEvent(name).track()
    }

    fun visit(page: String) {
        VisitEvent(page).track()
    }

    /**
     * Positions 0 to 3 map to the four home tabs; any other position, for example 4, falls through
     * the when and records nothing.
     */
    fun appTabClick(position: Int) {
        when (position) {
            0 -> EventTrack.home(Element.HOME)
            1 -> EventTrack.home(Element.CATEGORY)
            2 -> EventTrack.home(Element.LEARNING)
            3 -> EventTrack.home(Element.MINE)
        }
    }

    /**
     * Only position 2, the evaluate tab, is recorded; every other micro course tab position is
     * ignored.
     */
    fun microTabClick(position: Int) {
        when (position) {
            2 -> EventTrack.course(Element.COURSE_MICRO_TAB_EVALUATE)
        }

    }

    fun moocTabClick(position: Int) {
        when (position) {
            1 -> EventTrack.course(Element.COURSE_MOOC_CATALOG)
            2 -> EventTrack.course(Element.COURSE_MOOC_EVALUATE)
        }
    }

    /**
     * Positions 0 to 3 send course, video, discuss and achievement under Module.COURSE; other
     * positions record nothing.
     */
    fun moocDashboardTabClick(position: Int) {
        when (position) {
            0 -> EventTrack.course(Element.COURSE_MOOC_TAB_COURSE)
            1 -> EventTrack.course(Element.COURSE_MOOC_TAB_VIDEO)
            2 -> EventTrack.course(Element.COURSE_MOOC_TAB_DISCUSS)
            3 -> EventTrack.course(Element.COURSE_MOOC_TAB_ACHIEVEMENT)
        }
    }
}
