/*
 * Binds discussion threads to list rows: each row shows a highlighted title, a content preview
 * with attachment labels, a relative time, an unread-reply badge and read-state icons and colors.
 * Tapping a row first marks the thread read locally and refreshes that row, then opens the detail
 * screen through CommonRouter. The public flags are read on every bind, so a caller that changes
 * them must refresh the list for rows to match.
 */
package com.huawei.common.business.discussion.adapter

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.Attachment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.cache.TopicCache
import com.huawei.common.utils.image.GlideUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

class DiscussionThreadListAdapter constructor(
    private val activity: Activity,
    layoutResId: Int = R.layout.item_discussion_post_thread)
    : BaseQuickAdapter<DiscussionThread, BaseViewHolder>(layoutResId) {


    /**
     * Toggles the row menu icon; the menu and topic label only get child click listeners, and
     * their handling is left to whoever registers on this adapter.
     */
    var showDelete: Boolean = false
    /**
     * When null or empty, titles are shown unchanged; otherwise each match is wrapped in a colored
     * font tag.
     */
    var mSearchKey: String? = null
    /**
     * Selects which detail route a row tap opens.
     */
    var isSubportal: Boolean = false
    var courseId: String? = null
    var discussionId: String? = null
    /**
     * A thread whose topicId differs from this value toggles its topic label, including when this
     * value is null.
     */
    var defaultTopicId: String? = null
    /**
     * Switches between the combined time-and-topic text view and the grouped views hidden through
     * group_topic_gone.
     */
    var isSingleTopic: Boolean = false

    init {
        // The read flag and unread count are cleared before the route opens, so the row redraws at
        // once with read colors and icons.
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = getItem(position)
            if (item != null) {
                // Only the local object changes here; nothing in this adapter reports the read
                // state elsewhere.
                item.isRead = true
                item.unreadCommentCount = 0
                notifyItemChanged(position)
                if (isSubportal) {
                    // The subportal route gets the adapter's Activity and the discussion id; the
                    // course route below uses the base adapter's context and no discussion id.
                    CommonRouter.showSubportalDiscussionDetail(activity, courseId, discussionId, item)
                } else {
                    CommonRouter.showCourseDiscussionDetail(mContext, courseId, item)
                }
            }
        }

    }

    override fun convert(helper: BaseViewHolder, item: DiscussionThread?) {

        // A null item leaves the recycled row showing whatever it held before.
        if (item != null) {
            val threadTitle = getThreadTitle(item.title)
            val typeIcon = getTypeIcon(item)
            val titleTextColor = getTextColor(item.isRead)
            val contentTextColor = getContentTextColor(item.isRead)
            val threadTimeStr = getThreadTimeStr(item)
            val threadContent = getThreadContent(item)
            val unReadRepCount = getUnreadCount(item.getUnreadCommentCount())
            // The badge text is computed even when the count is zero; this flag decides the
            // badge's visibility separately.
            val isShowUnRead = item.getUnreadCommentCount() > 0
            val topicName = TopicCache.getTopicName(item.topicId)
            val isShowTopicName = defaultTopicId != item.topicId
            helper
                .setText(R.id.discussion_post_title, threadTitle)
                ?.setText(R.id. discussion_post_content, threadContent)
                ?.setImageResource(R.id.discussion_post_type_icon, typeIcon)
                ?.setTextColor(R.id. discussion_post_title, titleTextColor)
                ?.setTextColor(R.id. discussion_post_content, contentTextColor)
                   ?.setText(R.id.tv_author, item.author)
                   ?.setText( R.id.tv_reply,item.getCommentCount().toString())
                ?.setText( R.id.discussion_post_info, threadTimeStr)
                ?.setText( R.id.tvw_post_time_topic, threadTimeStr)
                ?.setText(R.id.discussion_unread_replies_text, unReadRepCount)
                ?.setText(R.id.tv_topic, topicName)
                ?.setGone(R.id. discussion_unread_replies_text, isShowUnRead)
                ?.setGone(R.id.tv_pinned, item.isPinned)
                ?.setGone(R.id.tv_topic, isShowTopicName)
                ?.setGone(R.id.img_menu, showDelete)
                ?.setGone( R.id.discussion_post_type_icon, ("question" == item.getType()))
                ?.setGone(R.id.tvw_post_time_topic, isSingleTopic)
                ?.setGone(R.id.group_topic_gone, !isSingleTopic)
                ?.addOnClickListener(R.id.img_menu)
                ?.addOnClickListener(R.id.tv_topic)

            // The avatar is loaded outside the chained holder calls because it goes through
            // GlideUtils on the ImageView itself.
            GlideUtils.loadUserHeader(item.getProfileImage(), helper.itemView
                .findViewById<ImageView>(R.id.round_avatar))
        }
    }

    /**
     * Counts up to 99 are shown as digits, for example 42 gives "42"; 100 or more gives the fixed
     * string resource instead.
     */
    private fun getUnreadCount(unreadCommentCount: Int): String {
        return if (unreadCommentCount <= 99) {
            unreadCommentCount.toString()
        } else mContext.getString(R.string.unrfead_comment_format)
    }

    /**
     * Builds the preview by prefixing attachment labels in a fixed order: picture, audio, file.
     * For example, an image plus a PDF gives the picture label, the file label, a space, then the
     * trimmed body text.
     */
    private fun getThreadContent(discussionThread: DiscussionThread): String {
        // The rendered body is HTML, so it is parsed to plain text before trimming; markup never
        // reaches the preview.
        val rawBody = TextUtils
            .stringOrSpannedString(Html.fromHtml(discussionThread.getRenderedBody()))
        val body = StringBuilder()
        val attachments = discussionThread.attachments
        val isHasAudio = attachments.any { attachment -> "audio" == attachment.fileType }
        val isHasPic =
            attachments.any { attachment: Attachment -> "image" == attachment.fileType }
        // Any attachment whose type is neither image nor audio counts as a file, including one
        // with a null fileType.
        val isHasFile =
            attachments.any { attachment: Attachment -> "image" != attachment.fileType && "audio" != attachment.fileType }
        if (isHasPic) {
            body.append(mContext.getString(R.string.attachment_pic))
        }
        if (isHasAudio) {
            body.append(mContext.getString(R.string.attachment_audio))
        }
        if (isHasFile) {
            body.append(mContext.getString(R.string.attachment_file))
        }
        // The space only separates labels from the body; with no attachments the body stands
        // alone.
        if (isHasPic || isHasAudio || isHasFile) {
            body.append(" ").append(rawBody.trim())
        } else {
            body.append(rawBody.trim())
        }
        return body.toString()
    }

    private fun getThreadTimeStr(discussionThread: DiscussionThread): String {
        val sb = StringBuilder()
        // Uses last activity, falls back to the update time, and uses 0L when both are null, which
        // renders as the epoch date.
        val date =
            if (discussionThread.getLastActivityAt() != null) discussionThread.getLastActivityAt()!!.time else if (discussionThread.getUpdatedAt() != null) discussionThread.getUpdatedAt()!!.time else 0L
        sb.append(mContext.getString(R.string.discussion_posts_thread_sort_last_activity_at))
            .append(" ")
            .append(
                getRelativeTimeSpanString(System.currentTimeMillis(), date).toString()
                    .replace('/', '-')
            )
        return sb.toString()
    }

    private fun getRelativeTimeSpanString(nowMs: Long, timeMs: Long): CharSequence {
        return getRelativeTimeSpanString(nowMs, timeMs, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR)
    }

    /**
     * A difference under one second, including a time in the future, which makes the difference
     * negative, shows the just-now string. Otherwise Android formats it with one-second
     * resolution, for example "5 minutes ago".
     */
    private fun getRelativeTimeSpanString(nowMs: Long, timeMs: Long, flags: Int): CharSequence {
        return if (nowMs - timeMs < DateUtils.SECOND_IN_MILLIS) {
            mContext.getString(R.string.relative_just_now)
        } else {
            DateUtils.getRelativeTimeSpanString(timeMs, nowMs, DateUtils.SECOND_IN_MILLIS, flags)

        }
    }

    /**
     * Without a search key the raw title is returned, not parsed as HTML; with a key the whole
     * title goes through the HTML parser.
     */
    private fun getThreadTitle(title: String): CharSequence {
        if (mSearchKey.isNullOrEmpty()) {
            return title
        }
        // The search key is matched literally, case-insensitively
        val searchKey = "(?i)" + Pattern.quote(mSearchKey)
        val builder = StringBuffer()
        val pattern = Pattern.compile(searchKey)
        val matcher = pattern.matcher(title)
        while (matcher.find()) {
            // Each match keeps its original case inside the tag. For example, key "ab" on "Abc"
            // yields "<font color='#FF5c52'>Ab</font>c".
            matcher.appendReplacement(builder, Matcher.quoteReplacement("<font color='#FF5c52'>" + matcher.group() + "</font>"))
        }
        matcher.appendTail(builder)
        val textHtml = builder.toString()
        return HtmlCompat.fromHtml(textHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Picks one of six drawables. Questions split by endorsement and then by read state, and all
     * other types split by read state only.
     */
    private fun getTypeIcon(discussionThread: DiscussionThread): Int {
        return if ("question" == discussionThread.getType()) {
            if (discussionThread.isHasEndorsed) {
                if (discussionThread.isRead) {
                    R.drawable.icon_discussion_post_thread_question_accomplish_read
                } else {
                    R.drawable.icon_discussion_post_thread_question_accomplish_unread
                }
            } else {
                if (discussionThread.isRead) {
                    R.drawable.icon_question_p
                } else {
                    R.drawable.icon_question_n
                }
            }
        } else {
            if (discussionThread.isRead) {
                R.drawable.icon_discussion_p
            } else {
                R.drawable.icon_discussion_n
            }
        }
    }

    /**
     * Read threads share one gray for title and content; unread titles and content use different
     * font colors.
     */
    private fun getTextColor(read: Boolean): Int {
        return if (read) {
            ContextCompat.getColor(mContext, R.color.x8A8A8A)
        } else {
            ContextCompat.getColor(mContext, R.color.edx_font_primary)
        }
    }

    private fun getContentTextColor(read: Boolean): Int {
        return if (read) {
            ContextCompat.getColor(mContext, R.color.x8A8A8A)
        } else {
            ContextCompat.getColor(mContext, R.color.edx_font_third)
        }
    }


}
