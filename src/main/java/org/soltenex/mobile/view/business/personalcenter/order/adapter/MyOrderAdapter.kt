/*
 * Binds each Order to an item_my_order row. BaseQuickAdapter calls convert for every row, and
 * convert derives the time, price, pay summary, labels, refund tip and level tag before writing
 * them to the holder. The order's status string drives most choices through the private
 * when-helpers. Clicks on tv_operate are registered as child clicks for the adapter's listener
 * instead of being handled here.
 */
package org.soltenex.mobile.view.business.personalcenter.order.adapter

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.LevelTypeUtil
import com.ralmeren.utils.other.MyHtmlTagHandler
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.Order
import org.soltenex.mobile.model.data.others.isRefundError
import org.soltenex.mobile.model.data.others.isRefunded
import org.soltenex.mobile.model.data.others.isRefunding

class MyOrderAdapter(
    layoutResId: Int = R.layout.item_my_order
) : BaseQuickAdapter<Order, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Order?) {
        val imageView = helper.getView<android.widget.ImageView>(R.id.iv_order)
        GlideUtils.loadIamgeView(mContext, item?.cardImageUrl, imageView)
        val orderTime = DateUtil.UTCDateStringForOrder(item?.created, "yyyy-MM-dd HH:mm")
        val price = mContext.getString(R.string.edx_price_unit) + item?.coursePrice
        val paySummary = getInTotalResult(item)
        val isRefund = isRefunding(item?.status)
        // This is empty except for paid/complete orders (refund hint or deny reason) and
        // wait_to_pay orders (PC-only notice), so it also decides whether the tip row is shown.
        val isRefundTip = getRefundReason(item?.status, item?.refundable ?: false, item?.denyReason)
        val isShowRefundTip = isRefundTip.isNotEmpty()
        val isBottomVisible = isBottomVisible(item?.status, item?.levelType)
        val type = LevelTypeUtil.getLevelTypeString(mContext, item?.levelType)
        val colorTag = LevelTypeUtil.getLevelTypeColor(mContext, item?.levelType)

        // With setGone, true shows a view and false removes it from layout. With setVisible, false
        // hides the view but keeps its space.
        helper.setText(R.id.tv_time, orderTime)
            ?.setText(R.id.tv_title, item?.title)
            ?.setText(R.id.tv_price, price)
            ?.setText(R.id.tv_pay, paySummary)
            ?.setText(R.id.tv_status, getOrderStatus(item?.status))
            ?.setText(R.id.tv_operate, getOrderOperationText(item?.status))
            ?.setText(R.id.refund_tip_reason, isRefundTip)
            ?.setVisible(R.id.tv_refunding_tip, isRefund)
            ?.setGone(R.id.refund_tip_reason, isShowRefundTip)
            ?.setVisible(R.id.view_line, isBottomVisible)
            ?.addOnClickListener(R.id.tv_operate)
            ?.setText(R.id.tv_type, type)
            ?.setBackgroundColor(R.id.tv_type, colorTag)
        // Refund states override the bottom rule: tv_operate stays invisible but keeps its space.
        // Otherwise it shows only for wait_to_pay. For example, "paid" makes isBottomVisible
        // false, so the assess label is GONE.
        if (isRefund) {
            helper.setVisible(R.id.tv_operate, false)
        } else {
            helper.setGone(R.id.tv_operate, isBottomVisible)
        }
    }

    private fun getInTotalResult(item: Order?): Spanned {
        // refunding, refund_error and refunded orders show the refund-amount label with
        // refund.totalCreditExclTax (empty if refund is null). All other orders show the total
        // label with inTotal.
        val inTotal = if (item?.isRefunding() == true || item?.isRefundError() == true
            || item?.isRefunded() == true
        ) {
            mContext.getString(R.string.refund_amount)
        } else {
            mContext.getString(R.string.in_total)
        }
        val content = mContext.getString(R.string.edx_price_unit) +
            if (item?.isRefunding() == true || item?.isRefundError() == true
                || item?.isRefunded() == true
            ) {
                item?.refund?.totalCreditExclTax ?: ""
            } else {
                item?.inTotal
            }
        // myfont is not a standard tag, so Html passes it to MyHtmlTagHandler, which is given that
        // tag name.
        return HtmlCompat.fromHtml(
            LABEL.replace("{title}", inTotal)
                .replace("{content}", content),
            HtmlCompat.FROM_HTML_MODE_LEGACY, null, MyHtmlTagHandler("myfont")
        )
    }

    /**
     * A null or unknown status gives an empty label.
     */
    private fun getOrderStatus(status: String?): String {
        return when (status) {
            "wait_to_pay" -> mContext.getString(R.string.order_wait_pay)
            "paid" -> mContext.getString(R.string.order_paied)
            // 完成
            "complete" -> mContext.getString(R.string.order_complete)
            // 取消
            "canceled" -> mContext.getString(R.string.order_canceled)
            "refunding" -> mContext.getString(R.string.refunding)
            "refunded" -> mContext.getString(R.string.refunded)
            "refund_error" -> mContext.getString(R.string.refund_error)
            else -> ""
        }
    }

    /**
     * refunding and refund_error get no action text, which matches convert hiding the button for
     * them.
     */
    private fun getOrderOperationText(status: String?): String {
        return when (status) {
            "wait_to_pay" -> mContext.getString(R.string.buy_now)
            "paid" -> mContext.getString(R.string.tab_course_assess)
            // 完成
            "complete" -> mContext.getString(R.string.tab_course_assess)
            // 取消
            "canceled" -> mContext.getString(R.string.delete)
            "refunded" -> mContext.getString(R.string.delete)
            else -> ""
        }
    }

    /**
     * A refundable paid or complete order shows the refund hint. A non-refundable one shows
     * denyReason, or nothing when it is null.
     */
    private fun getRefundReason(status: String?, refundable: Boolean, denyReason: String?): String {
        return when (status) {
            "paid", "complete" -> {
                when {
                    refundable -> mContext.getString(R.string.refunding_reason)
                    else -> if (denyReason != null) {
                        denyReason
                    } else ""
                }
            }
            "wait_to_pay" -> {
                mContext.getString(R.string.buy_pc_only)
            }
            else -> ""
        }
    }

    /**
     * Only wait_to_pay gives true. The result sets view_line and, outside refund states,
     * tv_operate.
     */
    private fun isBottomVisible(status: String?, levelType: String?): Boolean {
        return when (status) {
            "wait_to_pay" -> true
            "paid", "complete" -> false
            // 其他都不显示
            else -> false
        }
    }

    /**
     * refunded is not counted here, so refunded orders follow the isBottomVisible branch, which
     * hides their delete label.
     */
    private fun isRefunding(status: String?): Boolean {
        return status == "refunding" || status == "refund_error"
    }

    companion object {
        /**
         * getInTotalResult fills {title} and {content}, and the amount goes inside the custom
         * myfont tag.
         */
        const val LABEL = "{title}<p><myfont size=\"45px\" color=\"#FF4C4C\">{content}</myfont></>"
    }
}
