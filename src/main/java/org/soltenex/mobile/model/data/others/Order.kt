/*
 * Holds one order's summary and derives its level type and card image URL each time they are read.
 */
package org.soltenex.mobile.model.data.others

import com.ralmeren.utils.common.UrlUtil

data class Order(
    var status: String,
    var title: String,
    var currency: String,
    var number: String,
    var created: String,
    var modified: String,
    var courseId: String,
    var inTotal: String,
    var coursePrice: String,
    var customerName: String,
    var contentType: String?,
    val refund: Refund?,
    val refundable: Boolean,
    val denyReason: String?
) {

    /**
     * Returns contentType while its own field is null; as a body property it is left out of
     * equals, hashCode and copy.
     */
    var levelType: String? = null
        get() = if (field != null) field else contentType
        private set

    /**
     * Each read passes the stored value through UrlUtil.appendImageUrlHost rather than keeping the
     * result.
     */
    val cardImageUrl: String = ""
        get() = UrlUtil.appendImageUrlHost(field)

}
