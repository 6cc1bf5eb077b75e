/*
 * Holds on-time, late and absent sign-in counts, each starting at zero.
 */
package org.soltenex.mobile.model.data.course

data class SignDetail(var onTimeCounts: Int = 0, var laterCounts: Int = 0, var absentCounts: Int =
    0) {
    var allCounts: Int? = 0
}
