/*
 * Binds search results to one shared card layout, whether the result is a course or a live. A
 * click on a result opens its detail screen through BaseRouter, which chooses the screen by the
 * result itself. convert fills in the enrollment count, rating text and stars, certificate mark,
 * price, type badge and time info, and loads the cover with GlideUtils.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.image.RatioImageView
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.widget.other.LiveItemTimeInfoView
import com.ralmeren.widget.other.ResourceTypeView

import org.soltenex.mobile.R

/**
 * 课程与直播统一用一个item
 * */
class NewCourseItemAdapter(layoutResId: Int = R.layout.item_new_course) : BaseQuickAdapter<SearchResultData.SearchResult, BaseViewHolder>(layoutResId) {
    init {
        // getItem can yield null for a position outside the data, in which case the click is
        // ignored.
        setOnItemClickListener { adapter, view, position ->
            val data = getItem(position)
            if (data != null) {
                BaseRouter.showResourceDetailByType(mContext, data)
            }

        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultData.SearchResult?) {

        item?.let {
            val enrollCountStr = String.format(mContext.getString(R.string.learned_people_learned), item.enrolled_students)
            // The count text and center_view are shown only when enrolled_students is above 0.
            val showNumber = item.enrolled_students > 0
            val scorce = item.favorable_rate
            // The free-or-paid test reads price.priceNumber, but the shown text uses price.price.
            // A missing price or a value of 0 shows the free string in the x8A8A8A color.
            val priceStr = if ((item.price?.priceNumber?:0F) > 0) {
                mContext.getString(R.string.edx_price_unit) + it.price.price
            } else {
                mContext.getString(R.string.free)
            }
            val showPriceColor = if ((item.price?.priceNumber?:0F) > 0) {
                ContextCompat.getColor(mContext, R.color.xFF4C4C)
            } else {
                ContextCompat.getColor(mContext, R.color.x8A8A8A)
            }
            // LiveItemTimeInfoView gets the whole result and works out its own display from it.
            helper.getView<LiveItemTimeInfoView>(R.id.lv_info).setModel(item)
            helper.getView<ResourceTypeView>(R.id.iv_course_type).setResourceType(item.level_type)
            helper.setText(R.id.tv_course, item.title)
                    ?.setText(R.id.tv_number, enrollCountStr)
                    ?.setText(R.id.tv_score, scorce.toString())
                    ?.setGone(R.id.iv_cer, item.isCertificate_flag)
                    ?.setText(R.id.tv_price, priceStr)
                    ?.setTextColor(R.id.tv_price, showPriceColor)
                    ?.setVisible(R.id.tv_number, showNumber)
                    ?.setVisible(R.id.center_view, showNumber)


            helper.itemView.run {


                // The same favorable_rate drives both the tv_score text and the star rating.
                findViewById<RatingStarView>(R.id.rating_view).setRating(scorce)
                GlideUtils.loadIamgeView(context, item.card_image_url, findViewById<RatioImageView>(R.id.iv_course))
            }


        }
    }
}
