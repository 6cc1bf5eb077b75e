package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter

/**
 * search hot content data type in search history page
 */
data class SearchHotContent(val contentText: String, val index: Int): MultiItemEntity {
    /**
     * Type 4 keeps each hot row distinct from the history types 0–2.
     */
    override fun getItemType(): Int = SearchHistoryAdapter.TYPE_SEARCH_HOT_CONTENT
}
