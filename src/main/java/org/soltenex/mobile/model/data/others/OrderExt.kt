/*
 * Status checks for Order and OrderDetail: each compares the status string exactly and
 * case-sensitively with one fixed value, so an unlisted or null status makes every check false.
 */
package org.soltenex.mobile.model.data.others

fun Order.isComplete(): Boolean = status == "complete"
fun Order.isPaid(): Boolean = status == "paid"
fun Order.isWaitPay(): Boolean = status == "wait_to_pay"
fun Order.isCanceld(): Boolean = status == "canceled"
fun Order.isRefunded(): Boolean = status == "refunded"
fun Order.isRefunding(): Boolean = status == "refunding"
fun Order.isRefundError(): Boolean = status == "refund_error"


/**
 * These mirror the Order checks one for one, so a new status value must be added in both groups.
 */
fun OrderDetail.isComplete(): Boolean = status == "complete"
fun OrderDetail.isPaid(): Boolean = status == "paid"
fun OrderDetail.isWaitPay(): Boolean = status == "wait_to_pay"
fun OrderDetail.isCanceld(): Boolean = status == "canceled"

fun OrderDetail.isRefunding(): Boolean = status == "refunding"
fun OrderDetail.isRefundError(): Boolean = status == "refund_error"
fun OrderDetail.isRefunded(): Boolean = status == "refunded"
