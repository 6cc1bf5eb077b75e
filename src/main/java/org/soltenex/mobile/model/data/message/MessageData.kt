/*
 * Models one message item with read state, sender details, a timestamp and nullable attached
 * parts, plus a helper that picks the display name.
 */
package org.soltenex.mobile.model.data.message

/**
 * Object that represent a MessageData
 */
data class MessageData(

    var messageUuid: String,
    var whetherRead: Boolean,

    var replyUsername: String,
    var replyNickName: String?,
    var replyName: String?,

    var replyUserHeaderUrl: String?,
    var createAt: String,

    var messageFooter: MessageFooter?,
    var extraData: ExtraData?,
    var messageContent: MessageContent?,
    var messageHref: String?
) {
    /**
     * The nickname wins unless it is null or empty; otherwise replyName is returned, which may be
     * null, and replyUsername is never used.
     */
    fun getShowReplyName(): String? {
        return if (replyNickName.isNullOrEmpty()) replyName else replyNickName
    }
}
