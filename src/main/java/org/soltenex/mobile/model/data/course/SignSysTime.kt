/*
 * Immutable data holder wrapping one time value kept as a string.
 */
package org.soltenex.mobile.model.data.course

data class SignSysTime (
    val time : String
)
