package org.soltenex.mobile.view.business.personalcenter.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.MessageItem
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageListActivity

/**
 * One row per message type: its name, the unread count and the latest message's time.
 */
class MessageListAdapter(data: MutableList<MessageItem>) :
    BaseQuickAdapter<MessageItem, BaseViewHolder>(R.layout.item_message_type, data) {

    override fun convert(helper: BaseViewHolder, item: MessageItem?) {
        item ?: return
        val lastMessage = item.lastMessage
        helper.setText(R.id.tv_message_type, MessageListActivity.getTypeName(mContext, item.messageType))
            .setText(R.id.tv_message_unread, item.unreadNumber.toString())
            .setGone(R.id.tv_message_unread, item.unreadNumber > 0)
            .setText(R.id.tv_message_last, lastMessage?.messageContent?.courseName ?: lastMessage?.messageFooter?.courseName ?: "")
            .setText(R.id.tv_message_time, DateUtil.UTCDateString2formatString(lastMessage?.createAt, "yyyy/MM/dd HH:mm"))
    }
}
