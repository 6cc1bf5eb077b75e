/*
 * Pairs a message string with an optional LiveDetail that callers must null-check.
 */
package org.soltenex.mobile.model.data.others

data class LiveResponse(
    val msg: String,
    val live: LiveDetail?
)
