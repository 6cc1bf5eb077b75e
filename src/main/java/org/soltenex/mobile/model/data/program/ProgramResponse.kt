/*
 * Wraps a program list reply with its paging. count and search_string are declared outside the
 * constructor, so equals, hashCode, toString and copy ignore them.
 */
package org.soltenex.mobile.model.data.program

import com.ralmeren.mprogram.model.ProgramDetailInfo
import java.io.Serializable

data class ProgramResponse (
    val marketing_url: String?,
    var nav_hidden: Boolean?,
    var pagination: ProgramPagination?,
    var programs: List<ProgramDetailInfo>?,
    var show_program_listing: Boolean,
    var uses_pattern_library: Boolean
):Serializable {
    var count: Int = 0
    var search_string: String? = null
}
