package org.soltenex.mobile.model.data.course

import java.io.Serializable

/**
 * One sign-in record of a class: the window signed ("morning", "afternoon", "evening"), the status
 * the server keeps ("on_time", "late", "absent") and the sign time "yyyy-MM-dd'T'HH:mm:ss" in UTC.
 */
class SignRowRecord : Serializable {
    var event_key: String? = null
    var start_window: String? = null
    var status: String? = null
    var sign_time: String? = null
}
