/*
 * Binds each Playback to a card with its cover image, title, live name, play count and duration.
 * The duration is divided by 60 and followed by the exam_time_new_m unit string. A null item
 * leaves the row unbound.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.utils.common.GlideUtils

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.Playback

class LivePlaybackAdapter(layoutResId: Int = R.layout.layout_live_playback) : BaseQuickAdapter<Playback, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Playback?) {
        item?.let {
            GlideUtils.loadIamgeView(mContext, item.cardImageUrl, helper.itemView.findViewById<ImageView>(R.id.iv_live_cover))
            val minute = mContext.resources.getString(R.string.exam_time_new_m)
            // The value is duration divided by 60, with the minute unit string appended directly
            // and no space.
            var liveTime = "${item.duration / 60}$minute"
            helper.setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_live_desc, item.liveName)
                    .setText(R.id.tvw_study_count, mContext.resources.getString(R.string.live_study_count, item.playCounts))
                    .setText(R.id.tvw_live_time, liveTime)
        }
    }


}
