/*
 * Detailed playback record with invitation and enrollment flags, optional price and nullable video
 * list; unlike Playback, it is not Serializable.
 */
package org.soltenex.mobile.model.data.others

data class PlaybackDetail(
    val uuid: String,
    val title: String,
    val language: String,
    val owner: String,
    val duration: Int,
    val status: String,
    val publishedTime: String,
    val domainName: String?,
    val isInvited: Boolean,
    val isEnrolled: Boolean,
    val price: Price?,
    val liveCover: String?,
    val videos: MutableList<PlaybackVideo>?,
    val liveTitle: String?)
