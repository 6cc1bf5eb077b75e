/*
 * Renders a mixed list of day headers and lesson rows for surveys. Two row layouts are registered
 * up front by item type. convert picks the binding from the holder's view type and casts the item
 * to the matching model. Lesson rows show the schedule name and a status badge whose text, color
 * and background mark the survey as done or still to do.
 */
package org.soltenex.mobile.view.business.spoc.survey.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleDate
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleItemType
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson

class SurveyListAdapter(
        data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity?, BaseViewHolder>(data) {

    /**
     * Each item's itemType must be one of these two keys, and the base adapter inflates the layout
     * registered for that key.
     */
    init {
        addItemType(ScheduleItemType.TYPE_SCHEDULE_DATE, R.layout.row_spoc_survey_date)
        addItemType(ScheduleItemType.TYPE_SCHEDULE_LESSON, R.layout.row_spoc_survey_row)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (helper.itemViewType == ScheduleItemType.TYPE_SCHEDULE_DATE) {
            (item as ScheduleDate?)?.apply {
                helper.setText(R.id.spoc_survey_date, this.scheduleInDay)
            }
        } else if (helper.itemViewType == ScheduleItemType.TYPE_SCHEDULE_LESSON) {
            (item as ScheduleLesson?)?.apply {
                // A missing schedule or name leaves the title blank instead of showing stale text
                // from a recycled row.
                helper.setText(R.id.tv_schedule_name, this.schedule?.name?:"")
                // apply returns the non-null status, so the elvis branch below runs only when
                // schedule or surveyStatus is null. Any non-null status, whatever its value,
                // renders as done.
                this.schedule?.surveyStatus?.apply {
                    helper.setText(R.id.tv_schedule_survey_status, mContext.getString(R.string.spoc_clazz_survey_done))
                    helper.setTextColor(R.id.tv_schedule_survey_status, ContextCompat.getColor(mContext, R.color.x8A8A8A))
                    helper.setBackgroundRes(R.id.tv_schedule_survey_status, R.drawable.bg_spoc_survey_status_done)
                }
                        ?:
                        helper.setText(R.id.tv_schedule_survey_status, mContext.getString(R.string.spoc_clazz_survey_go))
                                .setTextColor(R.id.tv_schedule_survey_status, ContextCompat.getColor(mContext, R.color.edx_blue))
                                .setBackgroundRes(R.id.tv_schedule_survey_status, R.drawable.bg_spoc_survey_status_todo)
            }
        }
    }
}
