/*
 * Wraps a single nullable paymentProcessor string; the empty braces add no members.
 */
package org.soltenex.mobile.model.data.others

data class TradeType(
    val paymentProcessor: String?,
) {
}
