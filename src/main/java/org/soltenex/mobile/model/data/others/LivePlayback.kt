/*
 * Holds a count, nullable next and previous strings, and a nullable list of Playback results.
 */
package org.soltenex.mobile.model.data.others

data class LivePlayback(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: List<Playback>?
)
