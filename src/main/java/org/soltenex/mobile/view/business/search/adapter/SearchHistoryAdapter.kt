/*
 * Shows search history and hot searches in one list, using five item types that each map to a
 * layout. convert binds only the types that carry data. The history title exposes its delete view
 * through the child click listener. Hot entries get a one-based rank whose background marks the
 * top three. clearHistory drops the history title, entries and divider together and keeps the hot
 * section. isHistoryType and isHotType let callers sort items by section.
 */
package org.soltenex.mobile.view.business.search.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.search.model.SearchHistoryContent
import org.soltenex.mobile.view.business.search.model.SearchHotContent

/**
 * 搜索历史适配器
 */
class SearchHistoryAdapter (data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Every item's itemType must be one of these values, because only these are registered with a
     * layout in init.
     */
    companion object {
        const val TYPE_SEARCH_HISTORY_TITLE = 0
        const val TYPE_SEARCH_HISTORY_CONTENT = 1
        const val TYPE_SEARCH_DIVIDER = 2
        const val TYPE_SEARCH_HOT_TITLE = 3
        const val TYPE_SEARCH_HOT_CONTENT = 4

    }

    init {
        addItemType(TYPE_SEARCH_HISTORY_TITLE, R.layout.layout_search_history_title)
        addItemType(TYPE_SEARCH_HISTORY_CONTENT, R.layout.layout_search_history_content)
        addItemType(TYPE_SEARCH_DIVIDER, R.layout.edx_divider_eight)
        addItemType(TYPE_SEARCH_HOT_TITLE, R.layout.layout_search_hot_title)
        addItemType(TYPE_SEARCH_HOT_CONTENT, R.layout.layout_search_hot_content)
    }

    /**
     * Divider and hot title rows have no data to bind, so they keep their static layout.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            // The history title's delete_tv is registered so taps reach the adapter's child click
            // listener.
            TYPE_SEARCH_HISTORY_TITLE -> helper.addOnClickListener(R.id.delete_tv)
            TYPE_SEARCH_HISTORY_CONTENT -> {
                val historyContent = item as SearchHistoryContent?
                helper.setText(R.id.tv_history, historyContent?.contentText)
            }
            TYPE_SEARCH_HOT_CONTENT -> {
                val hotContent = item as SearchHotContent?
                helper.setText(R.id.tvw_hot_search_name, hotContent?.contentText)
                // The stored index is zero-based. For example, index 2 shows "3" with the
                // third-place background, and a null item or index shows rank 1.
                val sequence = (hotContent?.index ?: 0) + 1
                helper.setBackgroundRes(R.id.tvw_rank, getRankBackgroundWithSequence(sequence))
                        .setText(R.id.tvw_rank, "$sequence")
            }
        }
    }

    /**
     * Only ranks 1 to 3 have their own backgrounds. Any other value, including 0, falls back to
     * the shared one.
     */
    private fun getRankBackgroundWithSequence(sequence: Int): Int {
        return when (sequence) {
            1 -> R.drawable.bg_search_hot_rank_first
            2 -> R.drawable.bg_search_hot_rank_second
            3 -> R.drawable.bg_search_hot_rank_third
            else -> R.drawable.bg_search_hot_rank_other
        }
    }

    /**
     * 清理历史
     */
    fun clearHistory() {
        // For example, [history title, entry, entry, divider, hot title, hot entry] becomes [hot
        // title, hot entry]. setNewData then replaces the list and refreshes it.
        val result = data.filter { isHistoryType(it.itemType).not() }
        setNewData(result)
    }

    /**
     * 是否是历史搜索item（标题，分割符，历史标签）
     */
    fun isHistoryType(itemType: Int): Boolean {
        // The divider counts as history, so clearing history also removes the gap above the hot
        // section.
        return itemType == TYPE_SEARCH_HISTORY_TITLE
                || itemType == TYPE_SEARCH_HISTORY_CONTENT
                || itemType == TYPE_SEARCH_DIVIDER
    }

    /**
     * 是否是热搜item（标题和热搜内容）
     */
    fun isHotType(itemType: Int): Boolean {
        return itemType == TYPE_SEARCH_HOT_TITLE || itemType == TYPE_SEARCH_HOT_CONTENT
    }
}
