package org.soltenex.mobile.model.data.message

import android.text.TextUtils
import com.ralmeren.utils.base.DateUtil

data class MessageItem(
    var messageType: String,
    var unreadNumber: Int,
    var lastMessage: LastMessage?
) : Comparable<MessageItem> {
    /**
     * Equal createAt strings, including both null, compare as 0; otherwise DateUtil.compareTimeStr
     * decides, and true puts this item first.
     */
    override fun compareTo(other: MessageItem): Int {
        val thisMessageTime = lastMessage?.createAt
        val otherMsgTime = other.lastMessage?.createAt
        return if (TextUtils.equals(thisMessageTime, otherMsgTime)) {
            0
        } else if (DateUtil.compareTimeStr(thisMessageTime, otherMsgTime)) -1 else 1
    }
}
