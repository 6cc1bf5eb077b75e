/*
 * One page of notes: a total count, a next-page value, and its items.
 */
package com.ralmeren.mcourse.model

import com.huawei.common.base.model.other.NoteItem

data class NotePage(
        val count: Int,
        var next: String?,
        var results: List<NoteItem>?
)
