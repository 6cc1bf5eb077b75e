/*
 * Groups Int codes for watch modes and live states, plus the published status string, as
 * compile-time constants read through the companion object.
 */
package org.soltenex.mobile.model.data.others

class LiveStatus {
    companion object {
        const val WATCH_PRIVATE = 1
        const val WATCH_PUBLIC = 2

        const val TYPE_WAIT: Int = 99
        const val TYPE_LIVEING: Int = 1
        const val TYPE_PLAYBACK = 3
        const val TYPE_STOP: Int = 4
        const val TYPE_FINISHED: Int = 999
        const val PUBLISHED = "published"
    }
}
