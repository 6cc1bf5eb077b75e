package com.huawei.common.base.model.other

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A note on a course block: the quoted text, the note text and its tags. Serializable so it can
 * be passed as an intent extra.
 */
class NoteItem : Serializable {
    var created: String? = null
    var updated: String? = null
    var quote: String? = null
    var text: String? = null

    @SerializedName("course_id")
    var courseId: String? = null
    var id: String? = null

    @SerializedName("usage_id")
    var usageId: String? = null
    var unit: NoteUnit? = null
    var tags: List<String>? = null
}
