/*
 * Pairs a log date with its total duration as a float.
 */
package org.soltenex.mobile.model.data.user

data class DurationItem(
     val logDate: String?,
     val totalDuration: Float,
)
