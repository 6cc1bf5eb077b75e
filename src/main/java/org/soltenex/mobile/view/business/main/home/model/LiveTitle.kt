package org.soltenex.mobile.view.business.main.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.view.business.main.home.adapter.LiveListAdapter

/**
 * A section title row in the live list.
 */
class LiveTitle(val title: String?) : MultiItemEntity {

    override fun getItemType(): Int {
        return LiveListAdapter.LIVE_TITLE
    }
}
