/*
 * Pairs a status string with an optional EvaluateChild reply.
 */
package com.ralmeren.mcourse.model

data class EvaluationResponseResult(val status: String, val data: EvaluateChild?)
