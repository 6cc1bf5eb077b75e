package com.ralmeren.mcourse.model

/**
 * One course update from /api/mobile/v0.5/course_info/{course_id}/updates: the date it was posted
 * and its HTML content.
 */
class AnnouncementsModel {
    var date: String? = null
    var content: String? = null
}
