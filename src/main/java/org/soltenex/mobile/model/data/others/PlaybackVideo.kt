/*
 * Pairs a video URL and title; either may be null when absent.
 */
package org.soltenex.mobile.model.data.others

data class PlaybackVideo(
    val videoUrl: String?,

    val videoTitle: String?,
)
