/*
 * Groups a required resource_id and name with a Mode list that may be null.
 */
package org.soltenex.mobile.model.data.others

data class Price(
    val resource_id: String,

    val name: String,

    val modes: List<Mode>?,
)
