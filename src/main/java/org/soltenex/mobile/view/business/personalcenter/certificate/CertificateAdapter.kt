/*
 * Binds one certificate to a card showing its name, code, creation date and expiry date, styled
 * grey with an expired icon when the status is Invalid. Each labelled line fills an HTML template
 * by text replacement and is rendered with HtmlCompat. getFormatDate keeps only the date part of
 * the timestamps.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.CertificateData

class CertificateAdapter(layoutResId: Int = R.layout.layout_certificate_item): BaseQuickAdapter<CertificateData, BaseViewHolder>(layoutResId) {
    companion object {
        /**
         * LABEL greys only the title. LABEL_INVALID greys the title and content together, so title
         * No. and code C1 give <font color="#8A8A8A">No. C1</font>.
         */
        const val LABEL = "<font color=\"#8A8A8A\">{title}</font></> {content}"
        const val LABEL_INVALID = "<font color=\"#8A8A8A\">{title} {content}</font>"
    }

    override fun convert(helper: BaseViewHolder, item: CertificateData?) {
        val status: Int
        val color: Int
        // This is an exact, case-sensitive match. A null item counts as valid and gets the normal
        // styling.
        val isInvalid = item?.certificateStatus == "Invalid"
        if (isInvalid) {
            status = R.drawable.cf_icon_out
            color = R.drawable.bg_certificate_item_header_invalid
        } else {
            status = R.drawable.cf_icon_in
            color = R.drawable.bg_certificate_item_header
        }
        val createDate = getFormatDate(item?.createdDate)
        val noTitle = mContext.getString(R.string.certificate_NO)
        val timeTitle = mContext.getString(R.string.certificate_time)
        val expireTitle = mContext.getString(R.string.certificate_expire)
        // A null or empty expiry shows the permanent text instead of a date.
        val expireDate = if (!item?.certificateExpire.isNullOrEmpty())
            getFormatDate(item?.certificateExpire)
        else
            mContext.getString(R.string.certificate_permanent)
        val label = if (isInvalid) LABEL_INVALID else LABEL
        val noText = label.replace("{title}", noTitle).replace("{content}", item?.certificateCode ?: "")
        val createText = label.replace("{title}", timeTitle).replace("{content}", createDate)
        val expiredText = label.replace("{title}", expireTitle).replace("{content}", expireDate)
        helper
            .setText(R.id.tv_title, item?.certificate_name)
            ?.setText(R.id.tv_code, HtmlCompat.fromHtml(noText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            ?.setText(R.id.tv_create, HtmlCompat.fromHtml(createText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            ?.setText(R.id.tv_expired, HtmlCompat.fromHtml(expiredText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            ?.setVisible(R.id.icon_expire, isInvalid)
            ?.setImageResource(R.id.icon_status, status)
            ?.setBackgroundRes(R.id.top_line, color)
            ?.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, if (isInvalid) R.color.x8A8A8A else R.color.x333333))
    }

    /**
     * Returns the text before the first T, so a value like dayTtime yields day. Null gives an
     * empty string, and a value without a T comes back whole.
     */
    private fun getFormatDate(date: String?): String {
        val arrayDate = date?.split("T")
        if (arrayDate.isNullOrEmpty()) return ""
        return arrayDate[0]
    }
}
