/*
 * Holds a message's body text and its optional refund and resource fields.
 */
package org.soltenex.mobile.model.data.message

data class MessageContent(
    var commentBody: String,
    var noticeContent: String,
    val refundAmount: String?,

    val resourceName: String?
){
    /**
     * Declared in the class body, so equals and copy ignore it; while the field is null it reads
     * as resourceName.
     */
    var courseName: String? = null
        private set
        get() = field ?: this.resourceName
}
