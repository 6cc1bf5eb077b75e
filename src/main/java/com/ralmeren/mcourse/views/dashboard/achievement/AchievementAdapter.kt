/*
 * Renders a flat list of chapter and section rows for the score screen. The constructor maps each
 * item type to its own row layout. convert casts each item according to its type and fills the
 * title; section rows also get an earned/possible progress text built by getProgressStr and
 * subZeroAndDot.
 */
package com.ralmeren.mcourse.views.dashboard.achievement

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.model.CourseWare_summary
import com.ralmeren.mcourse.model.Section
import java.util.Locale

class AchievementAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Type codes returned by the items' getItemType; each one selects the row layout registered in
     * init.
     */
    companion object {
        const val TYPE_ACHIEVEMENT_CHAPTER = 0
        const val TYPE_ACHIEVEMENT_SECTION = 1
    }

    init {
        addItemType(TYPE_ACHIEVEMENT_CHAPTER, R.layout.row_course_chapter_score)
        addItemType(TYPE_ACHIEVEMENT_SECTION, R.layout.row_course_section_score)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        if (item != null && item.getItemType() == TYPE_ACHIEVEMENT_CHAPTER) {
            val chapter = item as CourseWare_summary
            helper.setText(R.id.title, chapter.display_name)
        } else if (item != null && item.getItemType() == TYPE_ACHIEVEMENT_SECTION) {
            val section = item as Section
            val progressStr = getProgressStr(section)
            helper.setText(R.id.title, section.display_name)
                    ?.setText(R.id.progress, progressStr)
        }
    }

    /**
     * Formats each score to one decimal with Locale.US so the separator is always a dot, then
     * trims trailing zeros; e.g. earned 3.0 and possible 4.5 give "3/4.5".
     */
    private fun getProgressStr(section: Section): String {
        var strEarn = String.format(Locale.US, "%.1f", section.all_earned)
        strEarn = subZeroAndDot(strEarn!!)
        var strPossible = String.format(Locale.US, "%.1f", section.all_possible)
        strPossible = subZeroAndDot(strPossible!!)

        return "$strEarn/$strPossible"
    }

    private fun subZeroAndDot(number: String): String {
        var trimmed = number
        // Only strings containing a dot are trimmed, so a dotless value such as "100" keeps its
        // zeros.
        if (trimmed.indexOf(".") > 0) {
            trimmed = trimmed.replace("0+?$".toRegex(), "")//去掉多余的0
            trimmed = trimmed.replace("[.]$".toRegex(), "")//如最后一位是.则去掉
        }
        return trimmed
    }
}
