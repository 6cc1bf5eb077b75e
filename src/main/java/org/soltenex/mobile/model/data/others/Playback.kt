/*
 * Read-only summary of one playback, Serializable so it can travel as a serialized object.
 */
package org.soltenex.mobile.model.data.others

import java.io.Serializable

/**
 * Only contentProvider and videoUrl may be null; contentProvider's list contents stay changeable
 * despite val.
 */
data class Playback(
    val uuid: String,
    val title: String,
    val liveName: String,
    val language: String,
    val owner: String,
    val duration: Int,
    val status: String,
    val publishedTime: String,
    val domain :String,
    val liveType: String,
    val contentProvider: MutableList<String>?,
    val live : String,
    val key : String,
    val watchMode : Int,
    val videoUrl :String?,
    val cardImageUrl :String,
    val playCounts : Int): Serializable
