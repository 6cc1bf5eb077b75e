/*
 * Shows a mixed list of section titles (LiveTitle) and live entries (LiveItemType), with init
 * mapping LIVE_TITLE and LIVE_ITEM to their layouts. A click on a live entry opens the live screen
 * through Router with its uuid and toggle_about, while a click on a title does nothing. For each
 * live entry, convert binds the cover, a status badge from LiveStatusUtil, the price, the audience
 * count and a shortened start–end time string. setBottom shows the bottom line under an entry only
 * when the next row is another entry, so no line appears just above a title.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.constants.LevelType
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.other.ResourceTypeView

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveItem
import org.soltenex.mobile.model.data.others.LiveStatus
import org.soltenex.mobile.util.other.LiveStatusUtil
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.home.model.LiveItemType
import org.soltenex.mobile.view.business.main.home.model.LiveTitle

class LiveListAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    companion object {
        const val LIVE_TITLE = 1
        const val LIVE_ITEM = 2
    }

    init {
        addItemType(LIVE_TITLE, R.layout.layout_live_title)
        addItemType(LIVE_ITEM, R.layout.layout_live_item)

        // The cast relies on every item reporting LIVE_ITEM being a LiveItemType. Entries whose
        // liveItem is null do not navigate.
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val data = getItem(position)
            if (data?.itemType == LIVE_ITEM) {
                (data as LiveItemType).liveItem?.let {
                    Router.goToViewLiveActivity(mContext, it.uuid, it.toggle_about)
                }
            }
        }
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item != null) {
            if (item.getItemType() == LIVE_TITLE) {
                // top_view is hidden only on the first row, so the first title has no spacer above
                // it.
                val liveTitle = item as LiveTitle
                helper.setText(R.id.live_title, liveTitle.title)
                        ?.setVisible(R.id.top_view, helper.adapterPosition != 0)
            } else {
                val data = (item as LiveItemType)
                val liveItem = data.liveItem
                liveItem?.let {
                    helper.getView<ResourceTypeView>(R.id.type_tv).setResourceType(LevelType.TYPE_LIVE)
                    // A missing price object or a missing price counts as 0. A price of 9.9 shows
                    // the price unit followed by "9.9" in the xFF4C4C color, and 0 shows the free
                    // string in gray.
                    val isPrice=(liveItem?.price?.price?:0F) > 0
                    val priceStr = if (isPrice) {
                        mContext.getString(R.string.edx_price_unit) + "${liveItem.price?.price}"
                    } else {
                        mContext.getString(R.string.free)
                    }
                    val showPriceColor = if ((liveItem?.price?.price?:0F) > 0) {
                        ContextCompat.getColor(mContext, R.color.xFF4C4C)
                    } else {
                        ContextCompat.getColor(mContext, R.color.x8A8A8A)
                    }
                    val showPeople = String.format(mContext.getString(R.string.view_live_count), liveItem.live_audiences)
                    val showTimeStr = getTimeStr(liveItem)
                    // This flag goes to setGone for tv_live_person, so whether the audience count
                    // shows depends on the status being TYPE_LIVEING.
                    val isNeedShowPricePeople = liveItem.liveStatus == LiveStatus.TYPE_LIVEING

                    GlideUtils.loadIamgeView(helper.itemView.context, liveItem.cardImageUrl,
                            helper.itemView.findViewById<ImageView>(R.id.courseImv))


                    // All three badge values come from LiveStatusUtil keyed on the same
                    // liveStatus. The badge is forced visible on every live entry.
                    var drawable = LiveStatusUtil.getLiveStatusDrawable(mContext, liveItem.liveStatus)
                    var statusText = LiveStatusUtil.getLiveStatusString(mContext, liveItem.liveStatus)
                    var statusTextColor = LiveStatusUtil.getLiveStatusColor(mContext, liveItem.liveStatus)
                    helper.itemView.findViewById<TextView>(R.id.tv_live_status).also {
                        it.visibility = View.VISIBLE
                        it.text = statusText
                        it.setTextColor(statusTextColor)
                        it.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                    }
                    setBottom(helper)

                    helper.setText(R.id.titleTv, liveItem.title)
                            ?.setText(R.id.tv_price, priceStr)
                            ?.setTextColor(R.id.tv_price, showPriceColor)
                            ?.setText(R.id.tv_live_person, showPeople)
                            ?.setGone(R.id.tv_live_person, isNeedShowPricePeople)
                            ?.setText(R.id.tv_time, showTimeStr)
                }

            }
        }
    }

    private fun setBottom(helper: BaseViewHolder?) {
        // This is the position of the row after this one; a null helper counts as position 0. Only
        // rows that have a following row are changed.
        val currentPosition = (helper?.adapterPosition ?: 0) + 1
        if (currentPosition < mData.size) {
            // A title as the next row means this entry ends its section, so the line is hidden.
            if (getDefItemViewType(currentPosition) == LIVE_TITLE) {
                helper?.setVisible(R.id.live_bottom_line, false)
            } else {
                helper?.setVisible(R.id.live_bottom_line, true)
            }
        }
    }

    /**
     * Both times are formatted with the same 16-character pattern. The end part is then shortened
     * by dropping the fields it shares with the start.
     */
    private fun getTimeStr(liveItem: LiveItem): String {
        var start = DateUtil.UTCDateString2formatString(liveItem.start, "yyyy/MM/dd HH:mm")
        var end = DateUtil.UTCDateString2formatString(liveItem.end, "yyyy/MM/dd HH:mm")
        // If either string is not exactly 16 characters, no shortening happens and the two full
        // strings are joined.
        if (start.length == 16 && end.length == 16) {
            // The first 10 characters hold yyyy/MM/dd. If they match, both times fall on the same
            // day, and the end keeps only its HH:mm from index 11.
            val startYearAndMonth = start.substring(0, 10)
            val endYearAndMonth = end.substring(0, 10)
            if (startYearAndMonth == endYearAndMonth) {
                end = end.substring(11, end.length)
            } else {
                val startYear = start.substring(0, 4)
                val endYear = end.substring(0, 4)
                if (startYear == endYear) {
                    // The days differ but the year is the same, so the end drops its "yyyy/"
                    // prefix and keeps MM/dd HH:mm.
                    end = end.substring(5, end.length)
                }
            }
        }
        return "$start - $end"
    }
}
