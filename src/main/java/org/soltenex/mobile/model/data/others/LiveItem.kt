/*
 * Describes one live entry with identifiers, start and end strings, status codes and an optional
 * LivePrice. Only timeZoneStr is a var, so it can be reassigned after construction.
 */
package org.soltenex.mobile.model.data.others

data class LiveItem(
    val domainUuid: String,
    val title: String,
    val cardImageUrl: String,
    val start: String,
    val end: String,
    val uuid: String,
    val status: String,
    val liveStatus: Int,
    val watchMode: Int,
    val live_audiences: Int?,
    var timeZoneStr: String,
    val price: LivePrice?,
    val toggle_about: Boolean
)
