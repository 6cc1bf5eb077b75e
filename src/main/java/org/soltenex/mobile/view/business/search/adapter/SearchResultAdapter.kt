/*
 * Binds search result records into list rows and opens a record's detail page when its row is
 * tapped. The init block registers the click handler once. After that, convert fills each recycled
 * row from one SearchResult, working out the title, enrolment text, rating, price text and price
 * colour, plus the live-only views, from the record's level_type and live_status. The two private
 * helpers work out flags that convert passes to setGone for ll_live and ll_center at the end of
 * its setter chain.
 */
package org.soltenex.mobile.view.business.search.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.widget.rating.RatingStarView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import com.ralmeren.model.data.course.SearchResultData.SearchResult
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.common.LevelTypeUtil
import com.ralmeren.widget.other.LiveItemTimeInfoView
import com.ralmeren.widget.other.ResourceTypeView

import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.LiveStatus
import org.soltenex.mobile.util.other.LiveStatusUtil

/**
 * The layout can be swapped through the constructor, but it must still hold every id that convert
 * looks up.
 */
class SearchResultAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_course_search_new) : BaseQuickAdapter<SearchResult, BaseViewHolder>(layoutResId){

    init {
        // The tapped row is fetched by position; if getItem yields null nothing is routed,
        // otherwise the record goes with the context to BaseRouter.showResourceDetailByType.
        setOnItemClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int ->
            getItem(position)?.let {
                BaseRouter.showResourceDetailByType(mContext, it)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchResult?) {
        item?.let {
            // The highlighted title is parsed as HTML, so markup in it shows as styled text rather
            // than literal tags.
            val title = HtmlCompat.fromHtml(item.highLightedTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val enrollCountStr = String.format(mContext.getString(R.string.learned_people_learned), item.enrolled_students)
            val ratingStar = item.favorable_rate
            // A price counts as paid only when priceNumber is above zero, with a missing price or
            // number treated as 0. For example, priceNumber 12.5 gives the unit string followed by
            // item.price.price, while 0 or null gives the free string.
            val price = if ((item.price?.priceNumber ?: 0f) > 0f) mContext.getString(R.string.edx_price_unit) + item.price.price else mContext.getString(R.string.free)
            // Uses the same above-zero test as the price text, so paid and free rows also differ
            // in colour.
            val priceColor = if ((item.price?.priceNumber ?: 0f) > 0) ContextCompat.getColor(mContext, R.color.xFF4C4C) else ContextCompat.getColor(mContext, R.color.x8A8A8A)
            val showLiveCenter = showLiveCenter(item.level_type)
            val showLlCenter = showLlCenter(item.level_type)

            (helper?.getView<View>(R.id.lv_info) as LiveItemTimeInfoView).setModel(item)

            (helper?.getView<View>(R.id.type_tv) as ResourceTypeView).setResourceType(item.level_type)

            // The same favorable_rate drives the star view here and the tv_score text set at the
            // end.
            val mRatingStarView = helper?.itemView?.findViewById<RatingStarView>(R.id.rating_bar)
            mRatingStarView?.setRating(ratingStar.toFloat())
            helper?.itemView?.let { GlideUtils.loadIamgeView(it.context, item.card_image_url, it.findViewById(R.id.courseImv)) }

            // Only the live and live-playback types set tv_live_title, tv_live_person and
            // tv_live_status; rows of any other level_type do not touch these three views here.
            if (item.level_type == LevelType.TYPE_LIVE) {
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_title)?.visibility = View.GONE
                // The viewer count is shown only while the live is running or stopped. Other
                // statuses hide it, although its text is still set below.
                if (item.live_status == LiveStatus.TYPE_LIVEING || item.live_status == LiveStatus.TYPE_STOP) {
                    helper?.itemView?.findViewById<TextView>(R.id.tv_live_person)?.visibility = View.VISIBLE
                } else {
                    helper?.itemView?.findViewById<TextView>(R.id.tv_live_person)?.visibility = View.GONE
                }
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_person)?.text = String.format(mContext.getString(R.string.view_live_count), item.live_audiences);

                // Icon, label and colour are all derived from the same live_status.
                val statusDrawable = LiveStatusUtil.getLiveStatusDrawable(mContext, item.live_status)
                val statusStringText = LiveStatusUtil.getLiveStatusString(mContext, item.live_status)
                val statusColor = LiveStatusUtil.getLiveStatusColor(mContext, item.live_status)

                helper?.itemView?.findViewById<TextView>(R.id.tv_live_status)?.visibility = View.VISIBLE
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_status)?.text = statusStringText;
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_status)?.setTextColor(statusColor)
                // The icon goes on the start side at its intrinsic size, and the other three sides
                // are cleared.
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_status)?.setCompoundDrawablesRelativeWithIntrinsicBounds(statusDrawable, null, null, null)
            } else if (item.level_type == LevelType.TYPE_LIVE_PLAYBACK) {//在线回看
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_title)?.visibility = View.VISIBLE
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_title)?.text = item.live_name
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_person)?.visibility = View.GONE
                helper?.itemView?.findViewById<TextView>(R.id.tv_live_status)?.visibility = View.GONE
            }

            // The setters can be chained because each one returns the holder.
            helper?.setText(R.id.titleTv, title)
                    ?.setText(R.id.enrollTv, enrollCountStr)
                    ?.setText(R.id.tv_score, ratingStar.toString())
                    ?.setGone(R.id.iv_cer, item.isCertificate_flag)
                    ?.setText(R.id.tv_price, price)
                    ?.setTextColor(R.id.tv_price, priceColor)
                    ?.setGone(R.id.ll_center, showLlCenter)
                    ?.setGone(R.id.ll_live, showLiveCenter)
        }
    }

    /**
     * Flag passed to setGone for ll_live; it is true just for the types that LevelTypeUtil treats
     * as live.
     */
    private fun showLiveCenter(levelType: String?): Boolean {
        return LevelTypeUtil.isLive(levelType)
    }

    /**
     * Flag for ll_center; it is true only when the type is none of live, exam or program. For
     * example, a live item gives false here and true in showLiveCenter.
     */
    private fun showLlCenter(levelType: String?): Boolean {
        return !LevelTypeUtil.isLive(levelType) && !LevelTypeUtil.isExam(levelType) && !LevelTypeUtil.isProgram(levelType)
    }
}
