package com.ralmeren.mcourse.model

/**
 * The learner's course progress from /api/grades/. The percentage comes as a string and is read
 * with NumberHelper.parseInt.
 */
class Progress {
    var percentage: String? = null
}
