package org.soltenex.mobile.model.data.message

/**
 * Both fields are non-null, so every Paginators value carries a haveNext flag and a count.
 */
data class Paginators(var haveNext: Boolean, var messageNumber: Int)
