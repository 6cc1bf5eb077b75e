package org.soltenex.mobile.model.data.message

/**
 * Only detailMessageType may be null; every other field must always be given.
 */
data class MessageFooter(
    var platformName: String,
    var messageType: String,
    var courseName: String,
    var replyUsername: String,
    var courseStart: String,
    var detailMessageType: String?
)
