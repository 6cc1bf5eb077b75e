/*
 * Holds a single non-null Float price, which LiveItem carries as an optional field.
 */
package org.soltenex.mobile.model.data.others

data class LivePrice(
    val price: Float
)
