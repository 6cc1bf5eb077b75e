/*
 * Wraps a nullable Price, so callers must handle a missing price.
 */
package org.soltenex.mobile.model.data.others

data class LiveInfo(
    val price: Price?
)
