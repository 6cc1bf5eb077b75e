/*
 * Adds derived read-only counts and a whole-number signed percentage to SignDetail.
 */
@file:JvmName("SignDetailKt")

package org.soltenex.mobile.model.data.course

//已签总数
val SignDetail.signedCounts: Int get() = laterCounts + onTimeCounts

val SignDetail.untilTodaySignEnableCounts: Int get() = laterCounts + onTimeCounts + absentCounts

/**
 * Integer division truncates, so 2 on time, 1 late and 1 absent give 300/4 = 75, and all zero
 * gives 0.
 */
val SignDetail.signedPercent: Int get() = if (laterCounts + onTimeCounts + absentCounts == 0) 0 else ((laterCounts + onTimeCounts) * 100) / (laterCounts + onTimeCounts + absentCounts)
