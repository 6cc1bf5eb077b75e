package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * search hot content data type in search history page
 */
data class SearchHotContent(val contentText: String, val index: Int): MultiItemEntity {
    /**
     * Type 4 keeps each hot row distinct from the history types 0–2.
     */
    override fun getItemType(): Int = 4
}
