package org.soltenex.mobile.model.data.message

/**
 * Every field is nullable, so callers must handle a missing paginator, list or unread count.
 */
data class MessageDetailList(
    var paginators: Paginators?,
    var messageDatas: List<MessageData>?,
    var unRead: Int?
)
