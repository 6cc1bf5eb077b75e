/*
 * Wraps a nullable list of per-date duration items.
 */
package org.soltenex.mobile.model.data.user

data class LearnDuration(
     val durationInfo: List<DurationItem>?,
)
