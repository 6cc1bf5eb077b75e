/*
 * Pairs a required time_zone string with an integer index.
 */
package org.soltenex.mobile.model.data.others

data class TimeZoneBean(
    val time_zone: String,

    val index: Int,
)
