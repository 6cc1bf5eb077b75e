/*
 * Holds seven nullable strings about a refund; amounts and dates are kept as unparsed text.
 */
package org.soltenex.mobile.model.data.others

data class Refund(
    val status: String?,

    val created: String?,

    val totalCreditExclTax: String?,

    val currency: String?,

    val reason: String?,

    val description: String?,

    val completeDate: String?,
)
