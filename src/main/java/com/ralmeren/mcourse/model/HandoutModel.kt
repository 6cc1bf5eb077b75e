package com.ralmeren.mcourse.model

/**
 * The course handouts from /api/mobile/v0.5/course_info/{course_id}/handouts, as one HTML string.
 */
class HandoutModel {
    var handouts_html: String? = null
}
