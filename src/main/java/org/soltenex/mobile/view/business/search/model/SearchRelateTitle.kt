package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.RelateSearchAdapter

/**
 * search relate title data type in search history page
 */
data class SearchRelateTitle(val type: String): MultiItemEntity {
    /**
     * Type 0 is shared with SearchHistoryTitle, so relate and history rows must stay in separate
     * lists.
     */
    override fun getItemType(): Int = RelateSearchAdapter.RELATE_SEARCH_TITLE
}
