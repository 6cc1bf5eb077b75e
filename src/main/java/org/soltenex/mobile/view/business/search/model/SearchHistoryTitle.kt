package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * title data type for the recyclerView of search history page
 */
class SearchHistoryTitle: MultiItemEntity {
    /**
     * Type 0 heads the history block of the list.
     */
    override fun getItemType(): Int = 0
}
