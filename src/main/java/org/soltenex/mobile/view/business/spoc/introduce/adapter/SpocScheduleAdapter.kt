/*
 * Binds a schedule list that mixes date header rows and lesson rows, with each type registered to
 * its own layout in init. convert chooses the binding from the row's view type: a date row shows
 * its day text, and a lesson row shows its name, time range and teachers. Lesson rows also switch
 * left divider lines above and below on or off by checking the types of the neighbouring
 * positions, so that adjacent lessons look joined.
 */
package org.soltenex.mobile.view.business.spoc.introduce.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleDate
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleItemType
import org.soltenex.mobile.view.business.spoc.introduce.model.ScheduleLesson

class SpocScheduleAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        addItemType(ScheduleItemType.TYPE_SCHEDULE_DATE, R.layout.row_spoc_lesson_date)
        addItemType(ScheduleItemType.TYPE_SCHEDULE_LESSON, R.layout.row_spoc_lesson)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when(helper.itemViewType){
            ScheduleItemType.TYPE_SCHEDULE_DATE ->{
                (item as ScheduleDate?)?.let {
                    helper.setText(R.id.spoc_lesson_date, it.scheduleInDay)
                }
            }
            ScheduleItemType.TYPE_SCHEDULE_LESSON ->{
                val scheduleLesson = item as ScheduleLesson?
                //设置上下分隔线是否显示
                setDividerVisible(helper)
                scheduleLesson?.let {
                    // The displayed start and end are joined with " ~ " between them.
                    val lessonTime = "${it.displayStartTime()} ~ ${it.displayEndTime()}"
                    helper.setText(R.id.tvLessonName, it.schedule?.name?: "")
                            .setText(R.id.tvLessonDuration, lessonTime)
                            .setText(R.id.tvLessonTeacher, it.displayTeachers())
                }
            }
        }
    }

    /**
     * Example: for rows [date, lesson, lesson, date], the lesson at 1 shows only its bottom
     * divider and the lesson at 2 shows only its top divider.
     */
    private fun setDividerVisible(helper: BaseViewHolder) {
        val position = helper.adapterPosition

        //If the current is not the first,and the previous item is also ScheduleLesson item.Then show topDivider in current item.
        if (position > 0) {
            // getDefItemViewType on the neighbour decides the divider, so the result depends on
            // what sits next to this row in the current data.
            if (getDefItemViewType(position - 1) == ScheduleItemType.TYPE_SCHEDULE_LESSON) {
                helper.setVisible(R.id.dividerLeftTop, true)
            } else {
                helper.setVisible(R.id.dividerLeftTop, false)
            }
        }

        //If the current is not the last,and the next item is also ScheduleLesson item.Then show bottomDivider in current item.
        if (position < (itemCount - 1)) {
            if (getDefItemViewType(position + 1) == ScheduleItemType.TYPE_SCHEDULE_LESSON) {
                helper.setVisible(R.id.dividerLeftBottom, true)
            } else {
                helper.setVisible(R.id.dividerLeftBottom, false)
            }
        } else {
            // The final row never shows a bottom divider because no row follows it.
            helper.setVisible(R.id.dividerLeftBottom, false)
        }
    }
}
