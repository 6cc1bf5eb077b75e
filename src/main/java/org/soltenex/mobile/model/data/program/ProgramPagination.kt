/*
 * Holds one page's paging state for a program list; it is Serializable, so every field must stay
 * serializable.
 */
package org.soltenex.mobile.model.data.program

import java.io.Serializable

data class ProgramPagination(
    var next_page_number: String,
    var have_previous: Boolean,
    var total_count: Int,
    var current_number: Int,
    var total_pages: Int,
    var previous_page_number: String?,
    var have_next: Boolean
):Serializable
