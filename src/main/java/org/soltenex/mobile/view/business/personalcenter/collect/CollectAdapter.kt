/*
 * Binds favorite items to list rows and opens the matching screen when a row is tapped. Every
 * decision checks isExam first, then isPlayBack, and otherwise treats the item as a course. An
 * item flagged both ways therefore acts as an exam for navigation, title and image.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.constants.BaseRouter
import com.ralmeren.utils.common.GlideUtils
import kotlinx.android.synthetic.main.item_course_collect.view.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.CollectItem

class CollectAdapter(layoutResId: Int = R.layout.item_course_collect) : BaseQuickAdapter<CollectItem, BaseViewHolder>(layoutResId) {

    init {
        // A row tap opens exam detail by resourceId, playback by live_uuid, or course detail by
        // courseId with its display name and level type.
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            item?.let {
                if (it.isExam) {
                    BaseRouter.showExamDetail(mContext, it.resourceId)

                } else if (it.isPlayBack) {
                    BaseRouter.gotoLivePlaybackActivity(mContext, it.live_uuid)

                } else {
                    BaseRouter.showClassDetailByType(mContext, it.courseId, it.displayName, it.levelType)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: CollectItem?) {
        item?.let {
            val title = getTitle(it)
            val imageUrl = getImageUrl(it)

            with(helper.itemView) {
                GlideUtils.loadIamgeView(mContext, imageUrl, courseImv)
                // The type label shows levelType for every item, including exams and playbacks.
                type_tv.setResourceType(it.levelType)
            }

            // The cancel button is only registered for child clicks here; CollectFragment's
            // child-click listener handles it.
            helper.setText(R.id.titleTv, title)
                    .addOnClickListener(R.id.tv_cancel)
        }
    }

    private fun getTitle(item: CollectItem) = when {
        item.isExam -> item.title // 考试取title
        item.isPlayBack -> item.title // 直播回放取title
        else -> item.displayName // 其他内容取display_name
    }

    private fun getImageUrl(item: CollectItem) = when {
        item.isExam -> item.cover // 考试取cover
        item.isPlayBack -> item.card_image_url // 直播回放取card_image_url
        else -> item.imgUrl // 其他内容取img_url
    }

}
