/*
 * Turns a list of course components into the pages of a view pager, choosing one fragment type per
 * component from its block type, its data and two constructor flags. getItem feeds getFragment,
 * which may recurse once into a vertical's single child and falls back to an empty page. The
 * listener and audio flag from the setters reach only video pages built after they are set.
 * setPrimaryItem keeps currentFragment pointing at the page the pager shows.
 */
package com.ralmeren.mcourse.views.unit.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.alibaba.android.arouter.launcher.ARouter
import com.huawei.common.base.model.course.BlockType
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.model.course.DiscussionBlockModel
import com.huawei.common.base.model.course.ExamBlockModel
import com.huawei.common.base.model.course.IBlock
import com.huawei.common.base.model.course.VideoBlockModel
import com.huawei.common.base.model.course.VideoData
import com.huawei.common.base.model.course.video_block_set
import com.huawei.common.business.discussion.fragment.DiscussionThreadFragment
import com.huawei.common.library.videoplayer.listener.IVideoTitleListener
import com.huawei.common.utils.CommonRouter
import com.ralmeren.mcourse.views.unit.CourseSgaFragment
import com.ralmeren.mcourse.views.unit.CourseUnitEmptyFragment
import com.ralmeren.mcourse.views.unit.CourseUnitTimeExamFragment
import com.ralmeren.mcourse.views.unit.CourseWebViewFragment
import com.ralmeren.mcourse.views.unit.VideoNoteFragment
import com.ralmeren.mcourse.views.unit.vertical.CourseVerticalFragment
import com.ralmeren.utils.common.BlockUtils

/**
 * A null unitList yields zero pages. isSingleOne or isVideoOnly makes video components open as a
 * standalone video page instead of their vertical. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
 * the shown page reach the resumed state.
 */
class CourseUnitPagerAdapter(manager: FragmentManager, private val unitList: List<CourseComponent>?, private val isSingleOne: Boolean,
                             private val isVideoOnly: Boolean) : FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Set on every setPrimaryItem call, and stays null until the pager first picks a primary page.
     */
    var currentFragment: Fragment? = null
    private var videoTitleListener: IVideoTitleListener? = null
    private var enableAudioIcon = false

    /**
     * getOrNull turns an out-of-range position or a null list into null, which getFragment maps to
     * an empty page.
     */
    private fun getUnit(pos: Int): CourseComponent? {
        return unitList?.getOrNull(pos)
    }

    fun isCourseUnitVideo(unit: CourseComponent?): Boolean {
        return unit is VideoBlockModel
    }

    override fun getItem(position: Int): Fragment {
        return getFragment(getUnit(position))
    }


    /**
     * Branches are checked in order, so a video type with VideoData wins over every later test.
     * Example: a vertical holding one PDF leaf recurses and returns a CourseWebViewFragment for
     * that leaf. A vertical holding three leaves returns a CourseVerticalFragment for the
     * vertical's own id.
     */
    private fun getFragment(unit: CourseComponent?): Fragment {
        var fragment: Fragment? = null
        unit?.let {

            // A video type whose data is not VideoData falls through to the later type checks.
            if (video_block_set.contains(unit.type) && unit.data is VideoData) {
                if (isSingleOne || isVideoOnly) {
                    val bundle: Bundle = BlockUtils.buildVideoBundle(unit)
                    val courseUnitVideoFragment = VideoNoteFragment.newInstance(bundle)
                    // The audio flag and title listener are read only when the page is created, so
                    // later changes do not reach pages already built.
                    courseUnitVideoFragment.enableAudio(enableAudioIcon)
                    videoTitleListener?.let { courseUnitVideoFragment.buildTitleViewClick(it) }
                    return courseUnitVideoFragment
                } else {
                    fragment = CourseVerticalFragment.newInstance(unit.courseId, unit.id)
                }
            } else if (unit.type == BlockType.DISCUSSION) {
                val bundle: Bundle = buildDiscussionBundle(unit)
                return DiscussionThreadFragment.newInstance(bundle)
            } else if (unit.type == BlockType.TIME_EXAM) {
                //时间轴测试
                return CourseUnitTimeExamFragment.newInstance(unit)
            } else if (unit.type == BlockType.EDX_SGA) {
                return CourseSgaFragment.newInstance(unit)
            } else if (unit.type == BlockType.PDF) {
                return CourseWebViewFragment.newInstance(unit)
            } else if (unit.type == BlockType.HTML || unit.type == BlockType.PROBLEM ||
                    unit.type == BlockType.POLL) {
                // HTML, problem and poll blocks show alone in a web view unless the router is at
                // vertical level, where the whole vertical opens instead.
                if (!CommonRouter.isVerticalLevel) {
                    return CourseWebViewFragment.newInstance(unit)
                } else {
                    fragment = CourseVerticalFragment.newInstance(unit.courseId, unit.id)
                }
            } else if (unit.type == BlockType.EXAM) {
                return getExamFragment(unit)
            } else if (!unit.isVertical) {
                return CourseUnitEmptyFragment.newInstance()
            } else {
                // A vertical with exactly one leaf is shown as that leaf. Zero leaves, several
                // leaves or a null leaf list open the vertical page.
                fragment = if (unit.childLeafs?.size == 1)
                    getFragment(unit.childLeafs!!.first())
                else
                    CourseVerticalFragment.newInstance(unit.courseId, unit.id)
            }
            fragment?.let { return it }
        }
        return CourseUnitEmptyFragment.newInstance()
    }

    /**
     * Casts without a check, so callers must pass an ExamBlockModel. The fragment comes from the
     * router path, with the exam id passed under examCourseId.
     */
    private fun getExamFragment(unit: CourseComponent?): Fragment {
        val examId = (unit as ExamBlockModel).data.examId
        return ARouter.getInstance().build("/exam/CourseUnitExamFragment")
                .withString("examCourseId", examId).navigation() as Fragment

    }

    /**
     * Casts without a check, so callers must pass a DiscussionBlockModel. Sets is_course_unit to
     * true for the thread page.
     */
    private fun buildDiscussionBundle(block: IBlock?): Bundle {
        val discussionBlock = block as DiscussionBlockModel
        val bundle = Bundle()
        bundle.putString("edxCourseId", block.courseId)
        bundle.putString("topic_id", discussionBlock.data.topicId)
        bundle.putBoolean("is_course_unit", true)
        return bundle
    }

    override fun getCount(): Int {
        return unitList?.size ?: 0
    }

    /**
     * Runs before the superclass call, so currentFragment already names the new page. The cast
     * holds because getItem only ever returns fragments.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentFragment = `object` as Fragment
        super.setPrimaryItem(container, position, `object`)
    }

    fun setVideoTitleListener(videoTitleListener: IVideoTitleListener) {
        this.videoTitleListener = videoTitleListener
    }

    fun setEnableAudioIcon(enableAudioIcon: Boolean) {
        this.enableAudioIcon = enableAudioIcon
    }

    /**
     * Puts null under the states key of the superclass bundle, so a later restoreState gets no
     * saved per-page fragment states to reapply.
     */
    override fun saveState(): Parcelable? {
        val bundle = super.saveState() as Bundle?
        bundle?.putParcelableArray("states", null)
        return bundle
    }


}
