/*
 * Holds one timer choice: its list position, its label, its duration in seconds and whether it is
 * selected.
 */
package com.huawei.common.library.audio.widget

data class SchedulerOption(
        val position: Int,
        val key: String,
        var value: Long,
        var check: Boolean
)
