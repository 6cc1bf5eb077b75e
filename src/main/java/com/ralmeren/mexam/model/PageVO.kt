package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Paging of a PageResponse: the page sent, the number of pages and of rows.
 */
class PageVO : Serializable {

    @SerializedName("curPage")
    var curPage: Int = 0

    @SerializedName("totalPages")
    var totalPages: Int = 0

    @SerializedName("totalRows")
    var totalRows: Int? = null
}
