/*
 * Shows the detail screen for one order. The view model loads the order from the launching
 * intent's extras, and each emitted OrderDetail goes through showOrderDetail. That method picks a
 * status-specific layout, then fills the shared fields, the bottom action bar and the refund and
 * invoice area. Cancelling goes from a confirmation dialog to viewModel.cancelOrder, and its
 * progress comes back through deleteWait; on success the order is reloaded and a
 * refresh-order-list event is sent on RxBus. A pay-success event on RxBus also reloads the order,
 * and tapping the cover or title opens the course according to its level type.
 */
package org.soltenex.mobile.view.business.personalcenter.order

import android.os.Bundle
import android.text.Spanned
import android.view.View
import androidx.activity.viewModels
import androidx.core.text.HtmlCompat
import com.huawei.common.base.WaitLiveData
import com.huawei.common.utils.setViewWithStateViewModel
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.LevelTypeUtil
import com.ralmeren.utils.other.MyHtmlTagHandler
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_order_detail_activity.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.OrderDetail
import org.soltenex.mobile.model.data.others.isCanceld
import org.soltenex.mobile.model.data.others.isComplete
import org.soltenex.mobile.model.data.others.isPaid
import org.soltenex.mobile.model.data.others.isRefundError
import org.soltenex.mobile.model.data.others.isRefunded
import org.soltenex.mobile.model.data.others.isRefunding
import org.soltenex.mobile.model.data.others.isWaitPay
import org.soltenex.mobile.view.business.personalcenter.order.model.OrderDetailViewModel

class OrderDetailActivity : BaseAppActivity() {

    private val viewModel by viewModels<OrderDetailViewModel>()

    companion object {
        // The {title} and {content} placeholders are replaced by plain text substitution in
        // getInTotalResult. The custom myfont tag is rendered by MyHtmlTagHandler("myfont"), not
        // by standard HTML handling.
        const val LABEL =
            "{title}<p><myfont size=\"45px\" color=\"#FF4C4C\">{content}</myfont></>"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail_activity)
        // Listeners and the RxBus subscription are set up before setupViewModel starts the first
        // load.
        initListeners()
        setupViewModel()
    }

    private fun initListeners() {
        observeRxBusEvent()
        title_view.leftImageButton.setOnClickListener { finish() }
        iv_order.setOnClickListener { goToCourse() }
        tv_title.setOnClickListener { goToCourse() }
    }

    private fun setupViewModel() {
        // The intent extras are passed through as they are, without a null check here.
        viewModel.initData(intent.extras)
        viewModel.orderDetail.observe(this) { showOrderDetail(it) }
        viewModel.states.observe(this) {
            // Pairs each state emission with whatever error value the view model holds at that
            // moment.
            state_view.setViewWithStateViewModel(it, viewModel.error.value)
        }
        // deleteWait reports the progress of cancelOrder. Only START, ERROR and SUCCESS are
        // handled, and any other value is ignored.
        viewModel.deleteWait.observe(this) {
            when (it) {
                WaitLiveData.Loading.START -> showWaitDialog()
                WaitLiveData.Loading.ERROR -> {
                    dismissWaitDialog()
                    ToastUtils.toastCenterShort(
                        this,
                        getString(R.string.cancel_order_failed)
                    )
                }
                WaitLiveData.Loading.SUCCESS -> {
                    dismissWaitDialog()
                    // After a successful cancel, the screen goes back to loading and refetches.
                    // The broadcast lets order lists that subscribe to RxBus refresh too.
                    state_view.showLoading()
                    viewModel.requestData()
                    RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_ORDER_LIST))
                }
                else -> {}
            }
        }
    }

    private fun goToCourse() {
        // Does nothing if no order has been emitted yet.
        val orderDetail = viewModel.orderDetail.value
        if (orderDetail != null) {
            when (orderDetail.levelType) {
                LevelType.TYPE_LIVE -> {
                    BaseRouter.gotoViewLiveActivity(this, getUuid(orderDetail), false)
                }
                LevelType.TYPE_LIVE_PLAYBACK -> {
                    BaseRouter.gotoLivePlaybackActivity(this, getUuid(orderDetail))
                }
                LevelType.TYPE_EXAM -> {
                    BaseRouter.showExamDetail(this, getUuid(orderDetail))
                }
                else -> {
                    // Level types other than live, playback and exam open the class detail by
                    // courseId, title and levelType instead of a uuid.
                    BaseRouter.showClassDetailByType(
                        this,
                        orderDetail.courseId,
                        orderDetail.title,
                        orderDetail.levelType
                    )
                }
            }
        }
    }

    /**
     * Returns the second colon-separated segment of resourceKey. For example, "x:abc" gives "abc"
     * and "x:abc:y" also gives "abc". Both "x:" and a missing resourceKey give an empty string.
     */
    private fun getUuid(orderDetail: OrderDetail) =
        if (orderDetail.resourceKey?.contains(":") == true) {
            orderDetail.resourceKey?.split(":")?.getOrNull(1).orEmpty()
        } else {
            ""
        }

    private fun showOrderDetail(orderDetail: OrderDetail?) {

        // Null emissions are ignored, so the state view is only switched to normal once real data
        // is present.
        if (orderDetail == null) return
        state_view.showNormal()
        // Only the first matching status branch runs. A refund error reuses the refunding layout,
        // and an order that matches no status keeps the layout's defaults.
        when {
            orderDetail.isComplete() -> {
                initCompleteView(orderDetail)
            }
            orderDetail.isPaid() -> {
                initPaidView(orderDetail)
            }
            orderDetail.isWaitPay() -> {
                initWaitPayView()
            }
            orderDetail.isCanceld() -> {
                initCancelView(orderDetail)
            }
            orderDetail.isRefunding() -> {
                initRefundingView(orderDetail)
            }
            orderDetail.isRefundError() -> {
                initRefundingView(orderDetail)
            }
            orderDetail.isRefunded() -> {
                initRefundedView(orderDetail)
            }
        }
        // These fields are filled for every status, after the status-specific layout.
        initBottomView(orderDetail)
        setLevelType(orderDetail.levelType)
        tv_number.text =
            getString(R.string.order_number).format(orderDetail.number)
        GlideUtils.loadIamgeView(this, orderDetail.cardImageUrl, iv_order)
        tv_title.text = orderDetail.title
        // The price is the unit string placed directly before inTotal, with no formatting.
        tv_price.text = getString(R.string.edx_price_unit) + orderDetail.inTotal
        tv_pay.text = getInTotalResult(orderDetail)
        tv_account.text = orderDetail.username
        tv_phone.text = orderDetail.phoneNumber
        tv_email.text = orderDetail.email
        tv_create.text = DateUtil.UTCDateStringForOrder(orderDetail.created, "yyyy-MM-dd HH:mm")
        enterprise_name.text = orderDetail.invoice?.customerName
        // For complete or paid orders, the refund tip is shown. It is hidden whenever the computed
        // reason is empty.
        val refundReason = getRefundReason(
            orderDetail.status,
            orderDetail.refundable,
            orderDetail.denyReason
        )
        refund_tip_reason.text = refundReason
        if (refundReason.isEmpty()) {
            refund_tip_reason.visibility = View.GONE
        }
        // Orders paid with huaweipay hide the invoice block whatever their status.
        if (orderDetail.paymentProcessor == "huaweipay") {
            hideInvoice()
        }
    }

    private fun initBottomView(orderDetail: OrderDetail?) {
        if (orderDetail == null) return
        // Wait-to-pay orders get a buy button and a visible cancel icon. Complete or paid orders
        // get an evaluation button with the cancel icon hidden. Every other status hides the whole
        // bottom bar.
        if (orderDetail.isWaitPay()) {
            bottom_view.visibility = View.VISIBLE
            iv_cancel.visibility = View.VISIBLE
            btn_operate.text = getString(R.string.buy_now)
            btn_operate.setOnClickListener {
                BaseRouter.showH5Pay(this, orderDetail.courseId)
            }
        } else if (orderDetail.isComplete() || orderDetail.isPaid()) {
            bottom_view.visibility = View.VISIBLE
            iv_cancel.visibility = View.GONE
            btn_operate.text = getString(R.string.tab_course_assess)
            btn_operate.setOnClickListener {
                BaseRouter.showClassEvaluation(
                    this,
                    orderDetail.courseId,
                    orderDetail.title,
                    true,
                    orderDetail.levelType
                )
            }
        } else {
            bottom_view.visibility = View.GONE
        }

        // The listener is attached in every case, but iv_cancel is made visible only in the
        // wait-to-pay branch.
        iv_cancel.setOnClickListener {
            showCancelDialog(orderDetail.number)
        }
    }

    /**
     * Confirming shows the wait dialog and starts the cancel. The outcome arrives through
     * deleteWait, which dismisses the dialog.
     */
    fun showCancelDialog(orderNumber: String) {
        val content = getString(R.string.sure_cancel_order)
        val dialog = CenterDialogFragment.newInstance(content)
        dialog.setPositiveClick {
            showWaitDialog()
            viewModel.cancelOrder(orderNumber)
        }
        dialog.show(supportFragmentManager, "cancel")
    }

    /**
     * Compares the raw status strings. Complete or paid gives the refund text when refundable,
     * otherwise denyReason, or an empty string if that is null. wait_to_pay gives the PC-only
     * purchase hint, and anything else gives an empty string.
     */
    private fun getRefundReason(status: String?, refundable: Boolean, denyReason: String?): String {
        if (status == "complete" || status == "paid") {
            return if (refundable) getString(R.string.refunding_reason) else denyReason ?: ""
        }
        if (status == "wait_to_pay") {
            return getString(R.string.buy_pc_only)
        }
        return ""
    }

    private fun setLevelType(levelType: String?) {
        // LevelTypeUtil supplies both the label and the badge background color for the level type.
        val typeStr = LevelTypeUtil.getLevelTypeString(this, levelType)
        val typeColor = LevelTypeUtil.getLevelTypeColor(this, levelType)
        tv_type.text = typeStr
        tv_type.setBackgroundColor(typeColor)
    }

    /**
     * Completed orders show both the payment time and the completion time, each formatted as
     * yyyy-MM-dd HH:mm.
     */
    private fun initCompleteView(orderDetail: OrderDetail) {
        iv_status.setImageResource(R.drawable.order_success)
        tv_status.setText(R.string.order_complete)
        tv_payment.text = DateUtil.UTCDateStringForOrder(orderDetail.paymentDate, "yyyy-MM-dd HH:mm")
        tv_complete.text =
            DateUtil.UTCDateString2formatString(orderDetail.completeDate, "yyyy-MM-dd HH:mm")
    }

    /**
     * Paid but not yet completed orders hide the completion row and show the invoicing text.
     */
    private fun initPaidView(orderDetail: OrderDetail) {
        iv_status.setImageResource(R.drawable.order_success)
        tv_status.setText(R.string.order_paied)
        tv_payment.text = DateUtil.UTCDateStringForOrder(orderDetail.paymentDate, "yyyy-MM-dd HH:mm")
        tv_complete_title.visibility = View.GONE
        tv_complete.visibility = View.GONE
        tv_pc_invoice.text = getString(R.string.invoicing)
    }

    /**
     * Unpaid orders have no payment, completion or invoice data, so all of those rows are hidden.
     */
    private fun initWaitPayView() {
        iv_status.setImageResource(R.drawable.order_wait)
        tv_status.setText(R.string.order_detail_wait_pay)
        tv_payment_title.visibility = View.GONE
        tv_payment.visibility = View.GONE
        tv_complete_title.visibility = View.GONE
        tv_complete.visibility = View.GONE
        tv_pc_invoice.visibility = View.GONE
        hideInvoice()
    }

    private fun initCancelView(orderDetail: OrderDetail) {
        iv_status.setImageResource(R.drawable.order_cancel)
        tv_status.setText(R.string.order_canceled)
        tv_payment_title.visibility = View.GONE
        tv_payment.visibility = View.GONE
        tv_complete_title.visibility = View.GONE
        tv_complete.visibility = View.GONE
        tv_pc_invoice.visibility = View.GONE
        tv_cancel_title.visibility = View.VISIBLE
        tv_cancel.visibility = View.VISIBLE
        // The cancellation time is taken from completeDate.
        tv_cancel.text =
            DateUtil.UTCDateStringForOrder(orderDetail.completeDate, "yyyy-MM-dd HH:mm")
        hideInvoice()
    }

    private fun initRefundingView(orderDetail: OrderDetail) {
        // Refund states swap the order info block for the refund block. INVISIBLE keeps the hidden
        // block's space in the layout. If refund is null, the refund fields keep their layout
        // defaults.
        cl_order_info.visibility = View.INVISIBLE
        cl_refund_info.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.order_wait)
        tv_status.setText(R.string.refunding)
        orderDetail.refund?.let { refund ->
            tv_refund_reason.text = refund.reason
            tv_refund_des.text = refund.description
            tv_refund_time.text = DateUtil.UTCDateStringForOrder(refund.created, "yyyy-MM-dd HH:mm")
        }
    }

    private fun initRefundedView(orderDetail: OrderDetail) {
        cl_order_info.visibility = View.INVISIBLE
        cl_refund_info.visibility = View.VISIBLE
        // Same as the refunding layout, plus the refund completion time row.
        tv_refund_complete_time.visibility = View.VISIBLE
        tv_refund_complete_time_title.visibility = View.VISIBLE
        iv_status.setImageResource(R.drawable.order_success)
        tv_status.setText(R.string.refunded)
        orderDetail.refund?.let { refund ->
            tv_refund_reason.text = refund.reason
            tv_refund_des.text = refund.description
            tv_refund_time.text = DateUtil.UTCDateStringForOrder(refund.created, "yyyy-MM-dd HH:mm")
            tv_refund_complete_time.text =
                DateUtil.UTCDateStringForOrder(refund.completeDate, "yyyy-MM-dd HH:mm")
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the invoice rows keep their space in the layout.
     */
    private fun hideInvoice() {
        line_bottom.visibility = View.INVISIBLE
        tv_invoice.visibility = View.INVISIBLE
        invoice_type_title.visibility = View.INVISIBLE
        tv_invoice_type.visibility = View.INVISIBLE
        enterprise_title.visibility = View.INVISIBLE
        enterprise_name.visibility = View.INVISIBLE
        tv_pc_invoice.visibility = View.INVISIBLE
    }

    private fun getInTotalResult(item: OrderDetail): Spanned {
        // Refunding, refund-error and refunded orders show the refund amount, taken from
        // refund.totalCreditExclTax or empty if refund is null. All other orders show inTotal. For
        // example, the title "Total" with content unit plus "99" replaces both placeholders in
        // LABEL before it is parsed as HTML.
        val title = if (item.isRefunding() || item.isRefundError() || item.isRefunded()) {
            getString(R.string.refund_amount)
        } else {
            getString(R.string.in_total)
        }

        val content = getString(R.string.edx_price_unit) + if (item.isRefunding() || item.isRefundError() || item.isRefunded()) {
            item.refund?.totalCreditExclTax ?: ""
        } else {
            item.inTotal
        }

        val label = LABEL.replace("{title}", title).replace("{content}", content)
        return HtmlCompat.fromHtml(
            label,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            null,
            MyHtmlTagHandler("myfont")
        )
    }

    private fun observeRxBusEvent() {
        // The subscription is added to mCompositeDisposable. Any pay-success event on the bus
        // makes the screen refetch the order.
        mCompositeDisposable.add(RxBus.getInstance()
            .toObserverable()
            .subscribe(Consumer { event ->
                if (event.code == ActionType.RXBUS_EVENT_PAY_SUCCESS) {
                    viewModel.requestData()
                }
            })
        )
    }
}
