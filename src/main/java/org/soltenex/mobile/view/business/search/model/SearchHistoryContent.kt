package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter

/**
 * search history data for the recyclerView of search history page
 */
data class SearchHistoryContent(val contentText: String): MultiItemEntity {
    /**
     * Type 1 places this row under the history title (0) and above the divider (2).
     */
    override fun getItemType(): Int = SearchHistoryAdapter.TYPE_SEARCH_HISTORY_CONTENT
}
