package org.soltenex.mobile.view.business.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.model.data.search.TypeHeadCourse
import org.soltenex.mobile.view.business.search.adapter.RelateSearchAdapter

/**
 * search relate content data type in search history page
 */
data class SearchRelateContent(val typeHeadCourse: TypeHeadCourse): MultiItemEntity {
    /**
     * Type 1 is shared with SearchHistoryContent, so these rows cannot share an adapter with
     * history rows.
     */
    override fun getItemType(): Int = RelateSearchAdapter.RELATE_SEARCH_CONTENT
}
