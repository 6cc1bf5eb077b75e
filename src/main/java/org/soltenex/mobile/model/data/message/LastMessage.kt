/*
 * Models the latest message with its content, footer and sender names, and picks which sender name
 * to show.
 */
package org.soltenex.mobile.model.data.message

/**
 * Object that represent the last message
 */

data class LastMessage(
    var createAt: String,
    var messageFooter: MessageFooter?,
    val messageContent: MessageContent?,
    var messageUuid: String,
    var replyName: String?,
    var replyNickName: String?
){
    /**
     * Prefers the nickname, but a null or empty nickname falls back to replyName; for example ""
     * with "Ann" gives "Ann", and if both are null the result is null.
     */
    fun getShowReplyName(): String? {
        return if (replyNickName.isNullOrEmpty()) replyName else replyNickName
    }
}
