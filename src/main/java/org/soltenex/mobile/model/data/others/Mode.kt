/*
 * Holds a single Float price, the same shape as LivePrice.
 */
package org.soltenex.mobile.model.data.others

data class Mode(
    val price: Float
)
