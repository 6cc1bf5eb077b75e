/*
 * Mutable paging state: whether another page follows, plus an Int certificateNumber.
 */
package org.soltenex.mobile.model.data.others

data class Paginator(var haveNext : Boolean , var certificateNumber : Int)
