/*
 * Pairs the invite and enrollment flags with an optional LiveInfo that callers must null-check.
 */
package org.soltenex.mobile.model.data.others

data class LiveDetail(
    val isInvited: Boolean,
    val isEnrolled: Boolean,
    val liveInfo: LiveInfo?
)
