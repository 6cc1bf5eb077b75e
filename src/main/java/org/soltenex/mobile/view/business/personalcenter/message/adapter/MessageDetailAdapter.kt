/*
 * Binds message records to rows of a multi-type list, picking a layout per view type and filling
 * it from the MessageData inside each MessageMultiItem. convert routes each row by its view type
 * to one binder per message kind; enrollment and course-begin share a layout and a binder, and
 * unknown types fall back to the enrollment binder. Every binder shows read messages in a lighter
 * grey than unread ones. Times are formatted against one timestamp taken at construction, so all
 * rows share the same reference "now". The reply binder hands a weakly held Activity to the avatar
 * loader.
 */
package org.soltenex.mobile.view.business.personalcenter.message.adapter

import android.app.Activity
import android.text.Html
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.utils.base.DateUtil

import java.lang.ref.WeakReference

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.MessageData
import org.soltenex.mobile.util.other.MessageUserUtil
import org.soltenex.mobile.view.business.personalcenter.message.model.MessageMultiItem

class MessageDetailAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    companion object {
        //加入课程消息
        const val ENROLLED = 1

        //开课提醒
        const val COURSE_BEGIN = 2

        //回复我的消息
        const val MESSAGE_RESPONSE = 3

        //通告消息
        const val NOTICE = 4

        //课程完成&证书消息
        const val CERTIFICATE = 5

        //系统消息
        const val SYSTEM = 6


        /**
         * Opening and closing tags wrap bracketed text in a coloured font tag, keeping the
         * brackets themselves, e.g. "【abc】" becomes "<font color=\"#02BFFC\">【abc】</font>".
         */
        private const val htmlLeft = "<font color=\"#02BFFC\">【"
        private const val htmlRight = "】</font>"
    }

    //列表绘制时的时间戳
    private val initialTimeStampMs: Long = System.currentTimeMillis()
    /**
     * Built on the first getWeak call, so mContext is cast to Activity only then and not at
     * construction; a context that is not an Activity makes that cast throw. The same reference is
     * reused for later rows.
     */
    private val weakLazy = lazy {
        WeakReference(mContext as Activity)
    }

    /**
     * ENROLLED and COURSE_BEGIN share one layout, so convertEnrolledAndCourseBegin may only set
     * views that exist in layout_message_enroll.
     */
    init {
        addItemType(ENROLLED, R.layout.layout_message_enroll)
        addItemType(COURSE_BEGIN, R.layout.layout_message_enroll)
        addItemType(MESSAGE_RESPONSE, R.layout.layout_message_response)
        addItemType(NOTICE, R.layout.layout_message_notice)
        addItemType(CERTIFICATE, R.layout.layout_message_certificate)
        addItemType(SYSTEM, R.layout.layout_message_system)
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Every item must be a MessageMultiItem, or this cast throws ClassCastException.
        val multiItemEntity = item as MessageMultiItem
        val messageData = multiItemEntity.message
        when (helper.itemViewType) {
            ENROLLED, COURSE_BEGIN -> {
                convertEnrolledAndCourseBegin(helper.itemViewType, helper, messageData)
            }
            MESSAGE_RESPONSE -> {
                convertResponse(helper, messageData)
            }
            NOTICE -> {
                convertNotice(helper, messageData)
            }
            CERTIFICATE -> {
                convertCertificate(helper, messageData)
            }
            SYSTEM -> {
                convertSystem(helper, messageData)
            }
            else -> {
                // Unregistered view types are drawn as enrollment messages.
                convertEnrolledAndCourseBegin(ENROLLED, helper, messageData)
            }
        }
    }


    /**
     * The type picks the icon and the description format string. The course name goes into that
     * string, its 【】 parts are turned into coloured HTML, and the result is parsed. For a null
     * item nothing is set, so a recycled row keeps its old content.
     */
    private fun convertEnrolledAndCourseBegin(type: Int, helper: BaseViewHolder, item: MessageData?) {
        val colorRes: Int
        val iconRes: Int
        val descStr: String
        if (type == ENROLLED) {
            iconRes = R.drawable.message_enroll
            descStr = mContext.getString(R.string.footer_message_enroll)
        } else {
            iconRes = R.drawable.message_begin
            descStr = mContext.getString(R.string.footer_message_begin_detail)
        }
        if (item != null) {
            // Read messages use grey 8A8A8A and unread ones use dark 333333; the same rule appears
            // in every binder.
            colorRes = if (item.whetherRead) R.color.x8A8A8A else R.color.x333333
            helper.apply {
                setText(R.id.tv_time, getFormatTime(item.createAt))
                        .setText(R.id.tv_class_title, String.format(mContext.getString(R.string.enroll_class), item.messageFooter?.courseName))
                        .setText(R.id.tv_class_time, String.format(mContext.getString(R.string.enroll_time), item.messageFooter?.courseStart))
                        .setText(R.id.message_title, Html.fromHtml(getTextHighlight(String.format(descStr, item.messageFooter?.courseName))))
                        .setImageResource(R.id.iv_message, iconRes)
                        .setTextColor(R.id.message_title, ContextCompat.getColor(mContext, colorRes))
                        .setTextColor(R.id.tv_class_title, ContextCompat.getColor(mContext, colorRes))
                        .setTextColor(R.id.tv_class_time, ContextCompat.getColor(mContext, colorRes))
            }
        }
    }

    private fun convertResponse(helper: BaseViewHolder?, item: MessageData?) {
        if (item == null) {
            return
        }
        // The name falls back in order: replyNickName, then replyName, then the footer's
        // replyUsername. For example, an empty nickname with replyName "abc" gives "abc". If all
        // three are null, String.format puts the text "null" into the title.
        val name = item.replyNickName.let {
            if (it.isNullOrEmpty()) {
                item.replyName
            } else {
                it
            }
        }.let {
            if (it.isNullOrEmpty()) {
                item.messageFooter?.replyUsername
            } else {
                it
            }
        }
        var colorRes = if (item.whetherRead) R.color.x8A8A8A else R.color.x333333
        helper?.setText(R.id.tv_response_time, getFormatTime(item.createAt))
                ?.setText(R.id.message_response_title, String.format(mContext.getString(R.string.responsed_me), name))
                ?.setText(R.id.message_response_content, item.messageContent?.commentBody)
                ?.setText(R.id.message_response_footer, item.messageFooter?.platformName)
                ?.setTextColor(R.id.message_response_title, ContextCompat.getColor(mContext, colorRes))
                ?.setTextColor(R.id.message_response_content, ContextCompat.getColor(mContext, colorRes))
        // The avatar loader gets the weak Activity reference rather than the Activity itself.
        // findViewById returns null if the layout has no round_avatar view.
        MessageUserUtil.setMessageDataProfile(getWeak(), item, helper?.itemView?.findViewById<ImageView>(R.id.round_avatar))
    }

    private fun convertNotice(helper: BaseViewHolder?, item: MessageData?) {
        if (item == null) {
            return
        }
        val colorRes = if (item.whetherRead) R.color.x8A8A8A else R.color.x333333
        // A null noticeContent is parsed as an empty string, so the content view is cleared rather
        // than keeping a recycled row's text.
        helper?.setText(R.id.tv_notice_time, getFormatTime(item.createAt))
                ?.setText(R.id.message_notice_content, HtmlCompat.fromHtml(item.messageContent?.noticeContent
                        ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
                ?.setText(R.id.message_notice_footer, item.messageFooter?.courseName)
                ?.setTextColor(R.id.message_notice_content, ContextCompat.getColor(mContext, colorRes))
    }

    private fun convertCertificate(helper: BaseViewHolder?, item: MessageData?) {
        if (item == null) {
            return
        }
        val colorRes = if (item.whetherRead) R.color.x8A8A8A else R.color.x333333
        // The certificate code shown is the last path segment of messageHref, taken by
        // splitCertificateCode.
        helper?.setText(R.id.tv_certificate_time, getFormatTime(item.createAt))
                ?.setText(R.id.tv_certificate_title, String.format(mContext.getString(R.string.message_certificate_name), item.messageFooter?.courseName))
                ?.setText(R.id.tv_certificate_code, String.format(mContext.getString(R.string.certificate_code), splitCertificateCode(item.messageHref)))
                ?.setTextColor(R.id.tv_certificate_title, ContextCompat.getColor(mContext, colorRes))
                ?.setTextColor(R.id.tv_message_tip, ContextCompat.getColor(mContext, colorRes))
    }

    private fun convertSystem(helper: BaseViewHolder?, item: MessageData?) {
        if (item == null) {
            return
        }
        val colorRes = if (item.whetherRead) R.color.x8A8A8A else R.color.x333333
        val descStr: String
        val tipStr: String
        // Only the footer subtype "payment" selects the payment strings; any other value, or a
        // null footer, selects the refund strings.
        if (item.messageFooter?.detailMessageType == "payment") {
            descStr = mContext.getString(R.string.footer_message_payment)
            tipStr = mContext.getString(R.string.payment_success)
        } else {
            descStr = mContext.getString(R.string.footer_message_system)
            tipStr = mContext.getString(R.string.refund_success)
        }
        // The amount is joined to a full-width yen sign as text before formatting, e.g. 99.0 gives
        // "￥99.0", which fills the second placeholder after the course name.
        val refundStr = String.format(descStr, item.messageContent?.courseName, "\uffe5" + item.messageContent?.refundAmount)
        helper?.setText(R.id.tv_system_time, getFormatTime(item.createAt))
                ?.setText(R.id.tv_refund, refundStr)
                ?.setTextColor(R.id.tv_refund_tip,ContextCompat.getColor(mContext, colorRes))
                ?.setTextColor(R.id.tv_refund, ContextCompat.getColor(mContext, colorRes))
                ?.setText(R.id.tv_refund_tip, tipStr)

    }


    /**
     * Returns the text after the last "/", e.g. "a/cert/AB12" gives "AB12". A null or empty link,
     * or a link ending in "/", gives "". A link with no slash is returned whole.
     */
    private fun splitCertificateCode(certificateLink: String?): String {
        if (certificateLink.isNullOrEmpty()) {
            return ""
        }
        val res = certificateLink.split("/")
        if (res.isEmpty()) {
            return ""
        }
        return res.last().let {
            if (it.isEmpty()) {
                return ""
            }
            return it
        }
    }

    /**
     * DateUtil formats the time relative to initialTimeStampMs, then every "/" in the result
     * becomes "-", e.g. "x/y" becomes "x-y".
     */
    private fun getFormatTime(timeStr: String?): String {
        return DateUtil.formatMessageTimeString(timeStr, mContext, initialTimeStampMs).toString()
                .replace("/", "-")
    }

    /**
     * Replaces each 【 and 】 separately, so an unmatched bracket still produces a lone opening or
     * closing font tag.
     */
    private fun getTextHighlight(rawText: String): String {
        return rawText.replace("【", htmlLeft).replace("】", htmlRight)
    }


    /**
     * Reading the lazy value creates the WeakReference on the first call and returns the same one
     * afterwards.
     */
    private fun getWeak(): WeakReference<Activity> {
        return weakLazy.value
    }


}
