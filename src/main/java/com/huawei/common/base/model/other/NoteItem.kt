package com.huawei.common.base.model.other

import java.io.Serializable

/**
 * Serializable so it can be passed as an intent extra; text is mutable so an edit updates it in
 * place.
 */
data class NoteItem(
        val created: String?,
        val updated: String?,
        val quote: String?,
        var text: String?,
        val courseId: String?,
        val id: String?,
        val usageId: String?,
        val unit: NoteUnit?
) : Serializable
