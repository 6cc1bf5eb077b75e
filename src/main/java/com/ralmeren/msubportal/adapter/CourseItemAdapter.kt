/*
 * Binds nullable search results to course cards and routes a tapped card to its detail screen.
 * Each card shows the title, a learner count, a score shown as text and as stars, the certificate
 * view, a price-or-free label with a matching colour, and the card image loaded through
 * GlideUtils.
 */
package com.ralmeren.msubportal.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.image.RatioImageView
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.msubportal.R
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.other.LiveItemTimeInfoView
import com.ralmeren.widget.other.ResourceTypeView

class CourseItemAdapter(layoutResId: Int = R.layout.item_course_content) :
    BaseQuickAdapter<SearchResultData.SearchResult?, BaseViewHolder>(layoutResId){
    init {
        // Registered once at construction, so it covers every row; a null item at the tapped
        // position does nothing.
        setOnItemClickListener { _, _, position ->
            getItem(position)?.let { BaseRouter.showResourceDetailByType(mContext, it) }
        }
    }
    override fun convert(helper: BaseViewHolder, item: SearchResultData.SearchResult?) {
        if (item == null) {
            return
        }
        var learnPeople =
            String.format(mContext.getString(R.string.learned_people_learned), item.enrolled_students)
        val scoreNumber = item.favorable_rate
        // A paid course needs a price object whose priceNumber is above zero. A missing price or a
        // priceNumber of 0.0 counts as free, so the price!! below is reached only when price is
        // non-null.
        var courseTips = (item.price?.priceNumber ?: 0.0f) > 0.0f
        var courPrice = if (courseTips) {
            mContext.getString(R.string.edx_price_unit) + item.price!!.price
        } else {
            mContext.getString(R.string.free)
        }
        // The same test picks the text colour: for example, priceNumber 0.0 gives the free label
        // in the grey colour, and a positive price gives the red colour.
        var colors = if (courseTips) {
            ContextCompat.getColor(mContext, R.color.xFF4C4C)

        } else {
            ContextCompat.getColor(mContext, R.color.x8A8A8A)
        }
        helper.getView<LiveItemTimeInfoView>(R.id.lv_info).setModel(item)
        helper.getView<ResourceTypeView>(R.id.iv_course_type).setResourceType(item.level_type)
        helper.setText(R.id.tv_course, item.title)
            .setText(R.id.tv_number, learnPeople)
            .setText(R.id.tv_score, scoreNumber.toString())
            .setGone(R.id.iv_cer, item.isCertificate_flag)
            .setText(R.id.tv_price, courPrice)
            .setTextColor(R.id.tv_price, colors)
        val rating: RatingStarView =
            helper.itemView.findViewById<View>(R.id.rating_view) as RatingStarView
        // The stars reuse favorable_rate, so they always match the numeric score in tv_score.
        rating.setRating(scoreNumber)

        GlideUtils.loadIamgeView(
            helper.itemView.context, item.card_image_url,
            helper.itemView.findViewById<View>(R.id.iv_course) as RatioImageView
        )


    }
}
