/*
 * Shows the micro-course directory as an expandable list of units and items, and drives which
 * course component plays. In onCreate it observes the activity-scoped ClassResultModel, and each
 * class detail passed to setClassId may ask the presenter to load the structure. The presenter
 * then calls back through the IMicroCourseDir methods to fill the adapter, publish audio and
 * component lists to activity-scoped view models, and switch the state view. All playback, whether
 * from a click, next, previous, first or last-studied, goes through playCourseWare. That method
 * updates the presenter's current component, tells the OnDirSelectCallback with first/last flags,
 * and redraws the list.
 */
package com.ralmeren.mcourse.views.microcourse.fragment

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CEdxCourseCache
import com.huawei.common.utils.EmptyHelper
import com.ralmeren.base.BaseMvpFragment
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.views.microcourse.MicroCourseActivity
import com.ralmeren.mcourse.views.microcourse.adapter.MicroCourseDirAdapter
import com.ralmeren.mcourse.views.microcourse.adapter.MicroItem
import com.ralmeren.mcourse.views.microcourse.adapter.MicroUnit
import com.ralmeren.mcourse.views.microcourse.contract.IMicroCourseDir
import com.ralmeren.mcourse.views.microcourse.contract.OnDirSelectCallback
import com.ralmeren.mcourse.views.microcourse.presenter.MicroCourseDirPresenter
import com.ralmeren.mcourse.views.microcourse.viewmodel.AudioListViewModel
import com.ralmeren.mcourse.views.microcourse.viewmodel.CourseComponentsViewModel
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.module.viewmodel.ClassActiveModel
import com.ralmeren.module.viewmodel.ClassResultModel
import kotlinx.android.synthetic.main.fragment_micro_dir.*

class MicroCourseDirFragment : BaseMvpFragment<MicroCourseDirPresenter>(), IMicroCourseDir {
    // Obtained in onCreate from the activity's ViewModelProvider and set to true in enrollSuccess.
    // It stays null if the fragment had no activity at that point, and then the enrolment flag is
    // not published.
    private var classActiveModel: ClassActiveModel? = null
    // Stays null until setOnDirSelectCallback is called. Until then a selection still updates the
    // presenter and the list, but nothing outside the fragment is told which component to play.
    private var onDirSelectCallback: OnDirSelectCallback? = null
    // Created lazily with an empty list, so initViews and initListeners share one adapter
    // instance; setMicroUnitAdapter later replaces its data.
    private val microUnitAdapter by lazy { MicroCourseDirAdapter(arrayListOf()) }

    override fun initPresenter(): MicroCourseDirPresenter {
        return MicroCourseDirPresenter()
    }

    // These pass-throughs let the host query navigation targets without holding the presenter;
    // they do not change what is playing.
    fun getNextCourseComponent(): CourseComponent? {
        return mPresenter.getNextCourseComponent()
    }

    fun getPrevCourseComponent(): CourseComponent? {
        return mPresenter.getPrevCourseComponent()
    }

    fun getFirstCourseComponent(): CourseComponent? {
        return mPresenter.getFirstCourseComponent()
    }

    companion object {
        fun newInstance(): MicroCourseDirFragment {
            return MicroCourseDirFragment()
        }
    }

    fun setOnDirSelectCallback(onDirSelectCallback: OnDirSelectCallback) {
        this.onDirSelectCallback = onDirSelectCallback
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_micro_dir
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取课程信息
        activity?.let {
            // Observed with the fragment as lifecycle owner, so every new class detail the
            // activity posts reruns setClassId and may reload the directory.
            ViewModelProvider(it).get(ClassResultModel::class.java).model.observe(this, Observer { classDetail ->
                setClassId(classDetail)
            })
            classActiveModel = ViewModelProvider(it).get(ClassActiveModel::class.java)
        }
    }

    override fun initViews() {
        super.initViews()
        // Only pull-to-refresh is enabled. The refresh asks the presenter to reload the structure,
        // and showCompleted ends the refresh animation.
        swipe_container.setEnableLoadMore(false)
        swipe_container.setEnableRefresh(true)
        swipe_container.setOnRefreshListener { mPresenter.refreshMicroCourseStructure() }
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.adapter = microUnitAdapter
    }

    override fun initListeners() {
        super.initListeners()
        // recycle item 点击
        microUnitAdapter.setOnItemClickListener { _, _, position ->
            when (microUnitAdapter.getItem(position)?.itemType) {
                MicroCourseDirAdapter.TYPE_MICRO_UNIT -> {
                    // 展开
                    val microUnit = microUnitAdapter.getItem(position) as MicroUnit
                    // A click only expands a unit. Clicking a unit that is already expanded does
                    // nothing and does not collapse it.
                    if (!microUnit.isExpanded) {
                        microUnitAdapter.expandAtPosition(position)
                    }
                }
                MicroCourseDirAdapter.TYPE_MICRO_ITEM -> {
                    // 点击微课
                    (microUnitAdapter.getItem(position) as MicroItem).let {
                        // fromClick is true here, but playCourseWare only logs it. The first/last
                        // flags are worked out from the presenter's child-component order.
                        playCourseWare(it.courseComponent, true, isFirst(it.courseComponent), isLast(it.courseComponent))
                    }
                }
            }
        }
    }

    override fun setMicroUnitAdapter(units: List<MultiItemEntity>) {
        // An empty or null list shows the empty state and leaves the adapter's previous data in
        // place.
        if (EmptyHelper.isEmpty(units)) {
            showEmpty()
        } else {
            microUnitAdapter.setNewData(units)
            // The first row is expanded so that the first unit's items are visible as soon as the
            // data arrives.
            microUnitAdapter.expandAtPosition(0)
        }
    }

    override fun refreshAudioList(classId: String) {
        activity?.let {
            // The audio list is read from the cache by class id. An empty result is not published,
            // so observers keep whatever list they had before.
            val list = CEdxCourseCache.getCourseAudioListByCourseId(classId)
            if (EmptyHelper.isNotEmpty(list)) {
                ViewModelProvider(it).get(AudioListViewModel::class.java).setAudioList(list)
            }
        }
    }

    override fun refreshComponents(components: MutableList<CourseComponent>) {
        activity?.let {
            // The list is published on the activity-scoped view model, so other fragments of the
            // same activity can read it.
            ViewModelProvider(it).get(CourseComponentsViewModel::class.java).setCourseComponets(components)
        }
    }

    override fun notifyAdapterRefreshCompleted() {
        microUnitAdapter.notifyDataSetChanged()
    }

    override fun enrollSuccess() {
        // The model is updated first. The enroll event is posted only when the host is a
        // MicroCourseActivity.
        classActiveModel?.setModel(true)
        if (activity is MicroCourseActivity) {
            (activity as MicroCourseActivity).postEnrollEvent()
        }
    }

    override fun showEmpty() {
        state_view.showEmpty()
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showCompleted() {
        // This is also the end point of a pull-to-refresh, which is why it finishes the swipe
        // container as well as restoring the normal view.
        state_view.showNormal()
        swipe_container.finishRefresh()
    }

    override fun showError(throwable: Throwable) {
        state_view.showError()
    }

    private fun setClassId(courseDetail: ClassDetail) {
        // The class id is set before the early return, so the presenter knows the course even when
        // its directory is not loaded.
        mPresenter.setClazzId(courseDetail.course_id)
        // 未报名并且有传价格不展示目录
        if (!courseDetail.is_active && courseDetail.hasPrice()) {
            return
        }
        // Example: is_active false with a price returns above and loads nothing. is_active true
        // calls this with true, and so does is_active false without a price.
        mPresenter.getMicroCourseStructures(courseDetail.is_active, true)
    }

    fun postCompletionInstantly(componentId: String?) {
        mPresenter.startCountingComplection(componentId)
    }

    // Inside apply, playCourseWare resolves to this fragment's private method, because the
    // presenter has none with that signature. fromClick is false.
    fun playLastCourseWare(item: CourseComponent) {
        mPresenter?.apply {
            playCourseWare(item, false, isFirst(item), isLast(item))
        }
    }

    // Order of steps: expand the unit that holds the item, notify the callback, mark it in the
    // tree, make it current, then redraw. A null item does nothing, so navigating past either end
    // is silent.
    private fun playCourseWare(item: CourseComponent?, fromClick: Boolean, isFirst: Boolean, isLast: Boolean) {
        Log.i("tiaoshi", fromClick.toString())
        item?.let {
            mPresenter.apply {
                changeExpandUnit(it)
                onDirSelectCallback?.onDirItemSelected(it, isFirst, isLast)
                markCurrentChildComponent(it)
                setCurrentComponent(it)
                microUnitAdapter.notifyDataSetChanged()
            }
        }
    }

    fun playNextCourseComponent() {
        // The last-flag is asked for before the next component is fetched, and isFirst is passed
        // as false.
        val isLast = mPresenter.nextCourseComponentIsLast()
        val nextCourseComponent = mPresenter.getNextCourseComponent()
        playCourseWare(nextCourseComponent, false, false, isLast)
    }

    fun playPrevCourseComponent() {
        // This mirrors playNextCourseComponent: the first-flag is taken before fetching, and
        // isLast is passed as false.
        val isFirst = mPresenter.prevCourseComponentIsFirst()
        val prevCourseComponent = mPresenter.getPrevCourseComponent()
        playCourseWare(prevCourseComponent, false, isFirst, false)
    }

    fun playFirstCourseComponent() {
        // The presenter decides whether the first component is also the last one.
        val firstCourseComponent = mPresenter.getFirstCourseComponent()
        // Example: in a course with a single component, isFirst is passed as true, and isLast is
        // true if the presenter reports that component as last.
        val isLast = this.isLast(firstCourseComponent)
        playCourseWare(firstCourseComponent, false, true, isLast)
    }

    private fun isFirst(courseComponent: CourseComponent?): Boolean {
        // A null component, or a null presenter, gives false.
        return courseComponent?.let { mPresenter?.isFirstInChildComponent(it) } ?: false
    }

    private fun isLast(courseComponent: CourseComponent?): Boolean {
        return courseComponent?.let { mPresenter?.isLastInChildComponent(it) } ?: false
    }

    // The index comes from the presenter. Only a collapsed unit is expanded, so calling this for
    // an open unit leaves the list unchanged.
    override fun setUnitExpand(microUnit: MicroUnit?, index: Int) {
        if (microUnit?.isExpanded == false) {
            microUnitAdapter.expandAtPosition(index)
        }
    }
}
