/*
 * Holds a non-null title and uuid as an immutable value compared by content.
 */
package org.soltenex.mobile.model.data.others

data class PlaybackOutline(
    val title: String,

    val uuid: String,
)
