package org.soltenex.mobile.model.data.search

import com.ralmeren.constants.LevelType

/**
 * The level_type facet values by filter index: 2 the exams tab, 3 and 4 the live tab's types
 * (index + 2), 5 to 8 the course tab's types (index + 4), in the order of R.array.live_type and
 * R.array.course_type.
 */
object LevelTypeExact {

    private val VALUES = arrayOf(
        "",
        "",
        LevelType.TYPE_EXAM,
        LevelType.TYPE_LIVE,
        LevelType.TYPE_LIVE_PLAYBACK,
        LevelType.TYPE_MOOC,
        LevelType.TYPE_MICRO,
        LevelType.TYPE_PROGRAM,
        LevelType.TYPE_SPOC
    )

    @JvmStatic
    fun getValue(index: Int): String {
        return VALUES.getOrElse(index) { "" }
    }
}
