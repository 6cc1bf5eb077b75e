package org.soltenex.mobile.model.data.others

import com.ralmeren.utils.common.UrlUtil

/**
 * A model used to show Order Detail.
 */
data class OrderDetail(
    /**
     * The current status of the order
     */
    var status: String,
    /**
     * course title.
     */
    var title: String,
    /**
     * the currency in which the order was placed
     */
    var currency: String,
    /**
     * the order number
     */
    var number: String,
    /**
     * the username of the purchaser.
     */
    var username: String,
    /**
     * user phone number.
     */
    var phoneNumber: String,
    /**
     * user email.
     */
    var email: String,
    /**
     * the date the order was created.
     */
    var created: String?,
    /**
     * id of course for which order is placed.
     */
    var courseId: String?,
    /**
     * the course run id/resource Key.
     */
    var resourceKey: String?,
    var paymentDate: String?,
    /**
     * complete date.
     */
    var completeDate: String?,
    /**
     * the order total.
     */
    var inTotal: String?,
    /**
     * the external trade number.
     */
    var outTradeNo: String?,
    /**
     * the invoice of the order, if any.
     */
    var invoice: Invoice?,
    var contentType: String?,

    val refund: Refund?,

    val refundable: Boolean,

    val denyReason: String?,

    val paymentProcessor: String?
) {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * toString and copy; every read passes the stored value through UrlUtil.appendImageUrlHost.
     */
    val cardImageUrl: String = ""
        get() = UrlUtil.appendImageUrlHost(field)

    /**
     * Falls back to contentType while no value is stored, and is also excluded from data-class
     * equality.
     */
    var levelType: String? = null
        get() = if (field != null) field else contentType
        private set
}
