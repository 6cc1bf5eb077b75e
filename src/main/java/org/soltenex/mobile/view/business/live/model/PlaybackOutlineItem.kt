/*
 * An outline list entry that pairs a PlaybackVideo with the view type PlaybackOutlineAdapter uses
 * to pick its layout, either LIST or POPUP_WINDOW.
 */
package org.soltenex.mobile.view.business.live.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import org.soltenex.mobile.model.data.others.PlaybackVideo

class PlaybackOutlineItem(type: Int, val playbackVideo: PlaybackVideo) : MultiItemEntity {

    val type: Int
    init {
        this.type = type
    }

    override fun getItemType(): Int {
        return type
    }
}
