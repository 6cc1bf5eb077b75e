/*
 * Binds search-result courses to course card rows in a BaseQuickAdapter list. The init block
 * registers one click listener that opens the course detail screen for the tapped item. convert
 * fills each row with title, enrolled count, score and star rating, certificate badge, price text
 * and colour, and cover image.
 */
package org.soltenex.mobile.view.business.main.home.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.image.RatioImageView
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.utils.common.GlideUtils
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.search.SearchResultData

/**
 * courseItem适配器:
 */
class CourseItemAdapter(layout: Int = R.layout.item_course_content) :
    BaseQuickAdapter<SearchResultData.SearchResult, BaseViewHolder>(layout) {
    init {
        setOnItemClickListener { _, _, position ->
            val courseId = getItem(position)
            // getItem can return null for a position outside the data, in which case the click
            // does nothing.
            courseId?.apply {
                // The route is chosen from the course key, title and level_type.
                BaseRouter.showCourseDetailByType(
                    mContext,
                    key,
                    title,
                    level_type
                )
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultData.SearchResult?) {
        item?.let { course ->
            val number = String.format(
                mContext.getString(R.string.learned_people_learned),
                course.enrolled_students
            )
            val score = course.favorable_rate
            // A missing price or a priceNumber of 0 shows the free label. For example, 0f gives
            // "free" while 49.9f gives the price unit followed by course.price.price.
            val price = if ((course.price?.priceNumber ?: 0f) > 0f) {
                mContext.getString(R.string.edx_price_unit) + course.price.price
            } else {
                mContext.getString(R.string.free)
            }
            // This uses the same test as the price text, so paid prices get xFF4C4C and free ones
            // get x8A8A8A.
            val priceColor = if ((course.price?.priceNumber ?: 0f) > 0f) {
                ContextCompat.getColor(mContext, R.color.xFF4C4C)
            } else {
                ContextCompat.getColor(mContext, R.color.x8A8A8A)
            }
            helper.setText(R.id.tv_course, course.title)
                .setText(R.id.tv_number, number)
                .setText(R.id.tv_score, score.toString())
                .setGone(R.id.iv_cer, course.isCertificate_flag)
                .setText(R.id.tv_price, price)
                .setTextColor(R.id.tv_price, priceColor)
            helper.itemView.apply {
                val ratingBar: RatingStarView = findViewById(R.id.rating_view)
                // The same favorable_rate value feeds both the score text and the star view.
                ratingBar.setRating(score)
                GlideUtils.loadIamgeView(
                    context,
                    course.card_image_url,
                    findViewById<RatioImageView>(R.id.iv_course)
                )
            }
        }
    }


}
