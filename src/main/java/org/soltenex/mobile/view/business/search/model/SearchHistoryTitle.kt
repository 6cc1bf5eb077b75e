package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter

/**
 * title data type for the recyclerView of search history page
 */
class SearchHistoryTitle: MultiItemEntity {
    /**
     * Type 0 heads the history block of the list.
     */
    override fun getItemType(): Int = SearchHistoryAdapter.TYPE_SEARCH_HISTORY_TITLE
}
