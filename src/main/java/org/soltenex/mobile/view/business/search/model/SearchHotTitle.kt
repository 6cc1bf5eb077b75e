package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * search hot title data type in search history page
 */
class SearchHotTitle: MultiItemEntity {
    /**
     * Type 3 starts the hot block after the divider (2).
     */
    override fun getItemType(): Int = 3
}
