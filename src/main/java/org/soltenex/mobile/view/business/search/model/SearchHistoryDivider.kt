package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter

/**
 * divider data for the recyclerView of search history page
 */
class SearchHistoryDivider: MultiItemEntity {
    /**
     * Type 2 sits between the history rows (0, 1) and the hot rows (3, 4).
     */
    override fun getItemType(): Int = SearchHistoryAdapter.TYPE_SEARCH_DIVIDER
}
