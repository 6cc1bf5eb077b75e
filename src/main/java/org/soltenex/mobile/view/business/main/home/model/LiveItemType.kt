/*
 * Wraps one possibly null LiveItem as a live list row. getItemType returns
 * LiveListAdapter.LIVE_ITEM, which separates it from LiveTitle rows.
 */
package org.soltenex.mobile.view.business.main.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.view.business.main.home.adapter.LiveListAdapter

/**
 * A live row in the live list.
 */
class LiveItemType(val liveItem: LiveItem?) : MultiItemEntity {

    override fun getItemType(): Int {
        return LiveListAdapter.LIVE_ITEM
    }
}
