/*
 * Shows a course outline as a flat list of chapter, section and item rows, and sends each tap to
 * the matching course screen. A presenter fills the list through setResultData or reports a
 * failure through loadCourseComponentFailed, and both calls end any pull-to-refresh in progress.
 * One lazily built adapter is shared by every callback, and the recent section id and download
 * states are handed straight to it. In video mode initIsVideo turns pull-to-refresh off.
 */
package com.ralmeren.mcourse.views.dashboard.outline.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.utils.CourseRouter
import com.ralmeren.mcourse.views.dashboard.outline.adapter.CourseOutlineAdapter
import com.ralmeren.mcourse.views.dashboard.outline.contractor.ICourseOutlineView
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseChapter
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseItem
import com.ralmeren.mcourse.views.dashboard.outline.model.CourseSection
import com.ralmeren.mcourse.views.dashboard.outline.model.VideoItem
import com.ralmeren.mcourse.views.dashboard.outline.presenter.CourseOutlinePresenter
import kotlinx.android.synthetic.main.fragment_course_outline.*

/**
 * 课程目录
 */
class CourseOutlineFragment : BaseMvpFragment<CourseOutlinePresenter?>(), ICourseOutlineView {
    // Lazy, so whichever runs first, initViews or a presenter callback, builds the adapter. It
    // starts empty and is filled by setNewData.
    private val mAdapter by lazy { CourseOutlineAdapter(ArrayList()) }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_course_outline
    }

    protected override fun initViews() {
        super.initViews()
        outline_list.layoutManager = LinearLayoutManager(mContext)
        outline_list.adapter = mAdapter
    }

    protected override fun initListeners() {
        super.initListeners()
        // Each branch checks the row type before it casts, so a row of one of the model types
        // shown never hits the wrong cast. Video chapter, section and vertical rows match no
        // branch, so tapping them does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val itemEntity = mAdapter.getItem(position)
            if (itemEntity != null && itemEntity.getItemType() == CourseOutlineAdapter.TYPE_COURSE_CHAPTER) {
                // Tapping a chapter only expands it, and a tap on an open chapter is ignored
                // because no branch collapses it.
                if (!(itemEntity as CourseChapter).isExpanded) {
                    mAdapter.expandAtPosition(position)
                }
            } else if (itemEntity != null && itemEntity.getItemType() == CourseOutlineAdapter.TYPE_COURSE_SECTION) {
                // Sections open by block id. The last-viewed block id is null when there is no
                // presenter or no last component.
                val component = (itemEntity as CourseSection).courseComponent
                if (component != null) CourseRouter.goToCourseVertical(
                    mContext,
                    mPresenter?.courseId,
                    component.getBlockId(),
                    mPresenter?.lastViewComponent?.getBlockId()
                )
            } else if (itemEntity != null && itemEntity.getItemType() == CourseOutlineAdapter.TYPE_VIDEO_ITEM) { //点击Item
                // Video rows open unit detail by the component's id, not its block id. Video mode
                // counts as false when there is no presenter.
                val component = (itemEntity as VideoItem).courseComponent
                if (component != null) {
                    CourseRouter.showCourseUnitDetail(
                        mContext,
                        mPresenter?.courseId,
                        component.getId(),
                        mPresenter?.isVideo ?: false
                    )
                }
            } else if (itemEntity != null && itemEntity.getItemType() == CourseOutlineAdapter.TYPE_COURSE_ITEM) { //点击Item
                // Handled exactly like a video row, and only the row type differs.
                val component = (itemEntity as CourseItem).courseComponent
                if (component != null) {
                    CourseRouter.showCourseUnitDetail(
                        mContext,
                        mPresenter?.courseId,
                        component.getId(),
                        mPresenter?.isVideo ?: false
                    )
                }
            }
        }
        // The spinner stays up until setResultData or loadCourseComponentFailed calls
        // finishRefresh.
        refresh_layout.setOnRefreshListener {
            mPresenter?.refresh()
        }
    }

    override fun initPresenter(): CourseOutlinePresenter? {
        return CourseOutlinePresenter()
    }

    // Redraws every row, for example so that new download states or a new recent section appear.
    fun updateProgress() {
        mAdapter.notifyDataSetChanged()
    }

    // Refresh is enabled only outside video mode.
    override fun initIsVideo(isVideo: Boolean) {
        if (!isVideo) {
            refresh_layout.setEnableRefresh(true)
        } else {
            refresh_layout.setEnableRefresh(false)
        }

    }

    override fun update(courseId: String?) {
        mPresenter?.getCourseComponents(courseId)
    }

    // Stops the refresh spinner first, so a failed pull-to-refresh does not leave it running under
    // the error view.
    override fun loadCourseComponentFailed(throwable: Throwable) {
        refresh_layout.finishRefresh()
        state_view.showError()
    }

    // An empty list shows the empty view but never calls setNewData, so any rows from an earlier
    // load stay in the adapter.
    override fun setResultData(dataList: List<MultiItemEntity>) {
        state_view.showNormal()
        refresh_layout.finishRefresh()
        if (dataList.isEmpty()) {
            showEmpty()
        } else {
            mAdapter.setNewData(dataList)
        }
    }

    // index must be the adapter position of this chapter. A null chapter or one already open is
    // skipped, so repeated calls do not insert its children twice.
    override fun setChapterExpand(courseChapter: CourseChapter?, index: Int) {
        if (courseChapter != null) {
            if (!courseChapter.isExpanded) {
                mAdapter.expandAtPosition(index)
            }
        }
    }

    override fun updateRecentSection(sectionId: String?) {
        this.mAdapter.recentSectionId = sectionId
    }

    override fun setDownloadStates(states: Map<String, Boolean>) {
        // toMutableMap gives the adapter its own copy, so later changes to the caller's map are
        // not seen.
        this.mAdapter.states = states.toMutableMap()
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    companion object {
        /**
         * These argument keys must match the keys used wherever the arguments are read back.
         */
        fun newInstance(courseId: String?, isVideosMode: Boolean): CourseOutlineFragment {
            val result = CourseOutlineFragment()
            val bundle = Bundle()
            bundle.putString("edxCourseId", courseId)
            bundle.putBoolean("videos_mode", isVideosMode)
            result.arguments = bundle
            return result
        }
    }
}
