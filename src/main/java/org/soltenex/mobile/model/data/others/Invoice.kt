/*
 * Holds only a customer name, which may be null.
 */
package org.soltenex.mobile.model.data.others

data class Invoice(
    var customerName: String?
)
