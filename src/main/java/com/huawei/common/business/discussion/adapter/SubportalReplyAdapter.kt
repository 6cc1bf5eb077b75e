/*
 * Binds discussion replies, each showing its author, avatar, thread title, thread body, reply body
 * and last-activity time. Tapping a row opens the thread detail screen for that reply's threadId
 * together with the adapter's discussionId. HTML bodies are turned into plain styled text. Times
 * are relative, or "just now" when under a second old.
 */
package com.huawei.common.business.discussion.adapter

import android.text.Html
import android.text.format.DateUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.SubportalReply
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.image.GlideUtils

class SubportalReplyAdapter : BaseQuickAdapter<SubportalReply, BaseViewHolder>(R.layout.item_subportal_reply) {

    /**
     * Read when a row is tapped, so it must be set before then; it is null until set.
     */
    var discussionId: String? = null

    init {
        setOnItemClickListener { _, _, position ->
            getItem(position)?.let {
                CommonRouter.showSubportalDiscussionDetail(mContext, it.threadId, discussionId)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SubportalReply?) {
        // A null item leaves the recycled row showing its previous values.
        item?.run {
            helper.setText(R.id.tv_author, author)
                    ?.setText(R.id.thread_title, threadTitle)
                    ?.setText(R.id.thread_content, getContent(renderedThreadBody))
                    ?.setText(R.id.reply_content, getContent(renderedBody))
                    ?.setText(R.id.reply_time, getReplyTime(this))
            GlideUtils.loadUserHeader(profileImage, helper.getView<ImageView>(R.id.round_avatar))
        }
    }

    private fun getReplyTime(subportalReply: SubportalReply): String {
        val lastActivityAt = mContext.getString(R.string.discussion_posts_thread_sort_last_activity_at)
        val date = getRelativeTimeSpanString(System.currentTimeMillis(), subportalReply.updatedAt.time)
                .toString().replace('/', '-')
        return "$lastActivityAt $date"
    }

    /**
     * A null body becomes empty text. Trimming removes leading and trailing whitespace, such as
     * the line breaks that block tags leave.
     */
    private fun getContent(content: String?): CharSequence {
        val text = Html.fromHtml(content ?: "")
        return text.trim()
    }

    private fun getRelativeTimeSpanString(nowMillis: Long, tsMillis: Long): CharSequence {
        return getRelativeTimeSpanString(nowMillis, tsMillis,
                DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
    }

    private fun getRelativeTimeSpanString(nowMillis: Long, tsMillis: Long, flags: Int): CharSequence {
        // The difference is signed, so future timestamps also count as just now. A reply 2 s in
        // the future gives -2000 < 1000, which is just now. A reply 30 s old falls through to
        // DateUtils.
        return if (nowMillis - tsMillis < DateUtils.SECOND_IN_MILLIS) {
            mContext.getString(R.string.relative_just_now)
        } else {
            DateUtils.getRelativeTimeSpanString(tsMillis, nowMillis, DateUtils.SECOND_IN_MILLIS, flags)
        }
    }
}
