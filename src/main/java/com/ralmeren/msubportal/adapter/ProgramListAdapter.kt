/*
 * Binds nullable search results to program cards with the title, a duration label, a program type
 * badge on a fixed orange background, and the card image. No click listener is set here, so
 * tapping a row does nothing.
 */
package com.ralmeren.msubportal.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.msubportal.R
import com.ralmeren.mprogram.model.CardImage
import com.ralmeren.utils.common.GlideUtils

class ProgramListAdapter(layoutResId: Int = R.layout.layout_program_list_item) : BaseQuickAdapter<SearchResultData.SearchResult?, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: SearchResultData.SearchResult?) {
        // The duration is the digit 3 plus the localized unit, the same for every item.
        val durationDesc = "3${mContext.getString(R.string.edx_duration_unit)}"

        helper.setText(R.id.titleTv, item?.title)
            ?.setText(R.id.startTv, durationDesc)
            ?.setText(R.id.type_tv, R.string.program)
            ?.setBackgroundColor(R.id.type_tv, ContextCompat.getColor(mContext, R.color.xF6AA00))
        GlideUtils.loadIamgeView(mContext,item?.card_image_url,helper.getView<View>(R.id.courseImv) as ImageView)
    }

    /**
     * Uses cardImageUrl when it is non-empty. Otherwise it falls back to the large card image's
     * url, and returns "" when that image or its large variant is missing.
     */
    private fun getImageUrlForProgram(cardImage: CardImage?, cardImageUrl: String?): String? {
        if (cardImageUrl == null || cardImageUrl.isEmpty()) {
            if (cardImage == null || cardImage.large == null) {
                return ""
            }
            return cardImage.large.url
        }
        return cardImageUrl
    }
}
