package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * search relate title data type in search history page
 */
data class SearchRelateTitle(val type: String): MultiItemEntity {
    /**
     * Type 0 is shared with SearchHistoryTitle, so relate and history rows must stay in separate
     * lists.
     */
    override fun getItemType(): Int = 0
}
