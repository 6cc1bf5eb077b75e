/*
 * Holds the element names that EventTrack passes, along with a Module page value, into ClickEvent.
 * appTabClick picks from the home TAB group by tab position, and the course tab mappers pick the
 * MOOC and micro TAB names the same way. All values are lowercase snake case strings.
 */
package com.ralmeren.module.anlytics

object Element {

    // 首页 TAB 点击
    const val HOME = "home"
    const val CATEGORY = "category"
    const val LEARNING = "learning"
    const val MINE = "mine"

    // MOOC 课程 TAB 点击
    const val COURSE_MOOC_TAB_COURSE = "course_mooc_tab_course"
    const val COURSE_MOOC_TAB_VIDEO = "course_mooc_tab_video"
    const val COURSE_MOOC_TAB_DISCUSS = "course_mooc_tab_discuss"
    const val COURSE_MOOC_TAB_ACHIEVEMENT = "course_mooc_tab_achievement"
    const val COURSE_MOOC_TAB_ANNOUNCEMENT = "course_mooc_tab_announcement"
    /**
     * Unlike its constant name, the value keeps the "tab" segment, so moocTabClick at position 1
     * records course_mooc_tab_catalog.
     */
    const val COURSE_MOOC_CATALOG = "course_mooc_tab_catalog"
    const val COURSE_MOOC_EVALUATE = "course_mooc_tab_evaluate"

    // MOOC 课程操作
    const val COURSE_MOOC_STUDY_CONTINUE = "course_mooc_study_continue"
    const val COURSE_MOOC_AUDIO = "course_mooc_audio"
    const val COURSE_MOOC_DOWNLOAD = "course_mooc_download"
    const val COURSE_MOOC_COLLECT = "course_mooc_collect"
    const val COURSE_MOOC_SHARE = "course_mooc_share"
    const val COURSE_MOOC_SHARE_CLAZZ = "course_mooc_share_clazz"
    const val COURSE_MOOC_COLLECT_CLAZZ = "course_mooc_collect_clazz"

    // 微课程 TAB 点击
    const val COURSE_MICRO_TAB_EVALUATE = "course_micro_tab_evaluate"

    // 微课程操作
    const val COURSE_MICRO_STUDY_CONTINUE = "course_micro_study_continue"
    const val COURSE_MICRO_AUDIO = "course_micro_audio"
    const val COURSE_MICRO_DOWNLOAD = "course_micro_download"
    const val COURSE_MICRO_COLLECT = "course_micro_collect"
    const val COURSE_MICRO_SHARE = "course_micro_share"
}
