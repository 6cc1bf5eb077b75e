/*
 * Holds a count and a nullable list of LiveItem results.
 */
package org.soltenex.mobile.model.data.others

data class LivePage(
    val count: Int,
    val results: List<LiveItem>?
)
