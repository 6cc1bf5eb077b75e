/*
 * Pairs a possibly null answer with mutable matched and out-of-order flags.
 */
package com.ralmeren.mexam.model

data class AnswerWrapper(
    val answer: String?,
    var hasMatched: Boolean,
    var outOfOrder: Boolean
)
