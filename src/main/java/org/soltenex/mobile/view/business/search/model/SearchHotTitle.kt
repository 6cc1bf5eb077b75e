package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.search.adapter.SearchHistoryAdapter

/**
 * search hot title data type in search history page
 */
class SearchHotTitle: MultiItemEntity {
    /**
     * Type 3 starts the hot block after the divider (2).
     */
    override fun getItemType(): Int = SearchHistoryAdapter.TYPE_SEARCH_HOT_TITLE
}
