/*
 * Runs a class dashboard screen: a single recycler adapter draws the course info, calendar tabs,
 * day schedule, sign-in and survey sections, and a drop-down title menu offers introduction,
 * collect and share. Taps in the adapter or menu either open another screen through the routers or
 * ask the presenter to act. The presenter reports back through the IClazzDashBoardView methods
 * below, which mostly forward to the adapter, the refresh layout and the state view. Actions that
 * need class data read mPresenter.clazzDetail and do nothing while it is null. When the course
 * outline has not finished loading, a tap shows a toast and asks for a reload tagged with a
 * request code, and onCourseOutlineCompleted uses that code to decide what to open.
 */
package org.soltenex.mobile.view.business.spoc.clazz

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.menu.CourseDetailMenu
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.other.ShareUtils
import kotlinx.android.synthetic.main.activity_spoc_clazz_dashboard.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ScheduleCalendar
import org.soltenex.mobile.model.data.course.SignOneDayRecord
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.spoc.clazz.adapter.ClassDashBoardAdapter
import org.soltenex.mobile.view.business.spoc.clazz.contractor.IClazzDashBoardView
import org.soltenex.mobile.view.business.spoc.clazz.presenter.ClazzDashBoardPresenter

class ClazzDashBoardActivity : BaseMvpActivity<ClazzDashBoardPresenter>(), IClazzDashBoardView {

    // Request codes passed to the presenter when the course outline has to be reloaded
    val outlineCourse = 0x01
    /**
     * Must differ from outlineCourse (0x01 versus 0x02) so that onCourseOutlineCompleted can tell
     * which tap started the reload.
     */
    private val outlineSchedule = 0x02
    /**
     * Built on first use, which is either the first title-button tap or the first
     * refreshCollectStatus call; all its item clicks are routed to onMenuClickListener.
     */
    private val menu by lazy {
        CourseDetailMenu(this, View.OnClickListener { v -> onMenuClickListener(v) })
    }

    /**
     * Built when initViews attaches it, and every click listener is registered once at that point,
     * so the listeners live as long as the adapter.
     */
    private val classDashBoardAdapter by lazy {
        ClassDashBoardAdapter(this)
                .apply {
                    setFunctionClickListener(object : ClassDashBoardAdapter.FunctionClickListener {
                        override fun onCourseInfoClick() {
                            // clazzDetail stays null until class detail has loaded, so taps made
                            // before that are ignored.
                            mPresenter.clazzDetail?.let {
                                Router.showSpocClazzInfoActivity(this@ClazzDashBoardActivity, it)
                            }
                        }

                        override fun onCourseStudyClick() {
                            mPresenter.clazzDetail?.let {
                                // The outline page is only opened once the presenter has the full
                                // outline.
                                if (mPresenter.courseOutlineCompleted) {
                                    Router.showSpocOutlineActivity(this@ClazzDashBoardActivity, it.course_id, it.name)
                                } else {
                                    useSystemToast(R.string.load_failed)
                                    // Tagging the retry with outlineCourse makes
                                    // onCourseOutlineCompleted open the outline page by itself
                                    // once the reload succeeds.
                                    mPresenter.retryGetCourseOutLine(outlineCourse)
                                }

                            }
                        }

                        override fun onDiscussClick() {
                            mPresenter.clazzDetail?.let {
                                Router.showClazzDiscussActivity(this@ClazzDashBoardActivity, it.course_id)
                            }
                        }

                        override fun onSurveyListClick() {
                            mPresenter.clazzDetail?.let {
                                Router.showClazzSurveyListActivity(this@ClazzDashBoardActivity,
                                        it.course_id, it.spoc_policy)
                            }

                        }

                    })
                    setScheduleRowClickListener(object : ClassDashBoardAdapter.ScheduleRowClickListener {
                        override fun onItemClick(position: Int, schedule: ClassDetail.Schedule) {
                            mPresenter.clazzDetail?.let {
                                // A row click retries with outlineSchedule, so a completed
                                // retry opens nothing and the row can be tapped again.
                                if (mPresenter.courseOutlineCompleted) {
                                    // The schedule's location is mapped to the first course
                                    // component; a null or empty id means there is no unit to
                                    // open, so a toast is shown instead.
                                    val courseUnitId = mPresenter.getFirstCourseComponent(schedule.location)
                                    if (courseUnitId.isNullOrEmpty()) {
                                        useSystemToast(R.string.no_course_data)
                                    } else {
                                        CommonRouter.showCourseUnitDetail(this@ClazzDashBoardActivity, it.course_id,
                                                courseUnitId)
                                    }
                                } else {
                                    useSystemToast(R.string.load_failed)
                                    mPresenter.retryGetCourseOutLine(outlineSchedule)
                                }
                            }

                        }

                        override fun onSurveyClick(position: Int, schedule: ClassDetail.Schedule) {
                            mPresenter.clazzDetail?.let {
                                Router.showSpocSurveyDetail(this@ClazzDashBoardActivity, it.course_id,
                                        schedule, if (schedule.surveyStatus == null) 0 else 1)
                            }
                        }

                    })
                    setSignClickListener(object : ClassDashBoardAdapter.SignClickListener {
                        override fun onSeeSignAllClick() {
                            mPresenter.clazzDetail?.let {
                                Router.showSpocSignActivity(this@ClazzDashBoardActivity,
                                        it.course_id, getString(R.string.spoc_sign_detail))
                            }
                        }

                        override fun onSignClick() {
                            // The presenter handles signing and reports progress through
                            // beginSubmitSign, submitSignSuccess and submitSignFailed.
                            mPresenter.doSignClick()
                        }

                    })
                    setCalendarTabClickListener(object : ClassDashBoardAdapter.CalendarTabClickListener {
                        override fun onCalendarTabClick(position: Int, scheduleCalendar: ScheduleCalendar?) {
                            // The tapped tab's position and its calendar, which may be null, go
                            // straight to the presenter.
                            mPresenter.changeCalendar(scheduleCalendar, position)
                        }
                    })
                }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_spoc_clazz_dashboard
    }

    override fun initViews() {
        // Only pull-to-refresh is used; paging is turned off.
        refresh_layout.setEnableLoadMore(false)
        clazz_dashboard_list.layoutManager = LinearLayoutManager(this)
        clazz_dashboard_list.adapter = classDashBoardAdapter
    }

    override fun initListeners() {
        // A pull reloads through the presenter, and the spinner is stopped by finishRefresh in the
        // success, error and offline callbacks.
        refresh_layout.setOnRefreshListener { mPresenter.onRefresh() }
        titleView.leftImageButton.setOnClickListener { onBackPressed() }
        // The right title button toggles the menu, showing it anchored below the button or
        // dismissing it if it is already open.
        titleView.rightImageButton.setOnClickListener { view: View ->
            if (menu.isShowing) {
                menu.dismiss()
            } else {
                menu.showAsDropDown(view)
            }
        }
    }

    override fun initPresenter(): ClazzDashBoardPresenter? {
        return ClazzDashBoardPresenter()
    }

    /**
     * Refresh is turned off while loading, so a pull cannot start during the load, and the
     * schedule area is cleared to its empty state.
     */
    override fun showClazzDetailBegin() {
        state_view.showLoading()
        refresh_layout.setEnableRefresh(false)
        classDashBoardAdapter.showEmptySchedule()
    }

    /**
     * The throwable is not read; refresh is turned back on and any running pull spinner is stopped
     * before the adapter shows its error state.
     */
    override fun showClazzDetailError(throwable: Throwable) {
        state_view.showNormal()
        refresh_layout.setEnableRefresh(true)
        refresh_layout.finishRefresh()
        classDashBoardAdapter.showErrorClassDetail()
    }

    /**
     * classDetail is not read here; this only ends the loading state, and the sections are filled
     * through the separate setter methods.
     */
    override fun showClazzSuccess(classDetail: ClassDetail) {
        state_view.showNormal()
        refresh_layout.setEnableRefresh(true)
        refresh_layout.finishRefresh()
    }

    /**
     * The page is marked empty and a dialog explains the course is offline; tapping its positive
     * button closes this activity.
     */
    override fun offline() {
        showEmptyClazzInfo()
        refresh_layout.setEnableRefresh(true)
        refresh_layout.finishRefresh()
        val msg = resources.getString(R.string.edx_course_offline_tip)
        val alertDialogFragment = CenterDialogFragment.newInstance(msg, null, null, null,
                false, true, false, false)
        alertDialogFragment.setPositiveClick(View.OnClickListener {
            finish()
        })
        alertDialogFragment.show(supportFragmentManager, "offlineDialog")
    }

    override fun showEmptyClazzInfo() {
        state_view.showEmpty()
    }

    override fun showEmptyCalendar() {
        classDashBoardAdapter.showEmptyCalendar()
    }

    override fun setClazzDashBoardName(clazzName: String?) {
        // A null name leaves the title blank.
        titleView.centerTextView.text = clazzName ?: ""
    }

    /**
     * Replaces the calendar list and selects defaultPosition, while the single-argument overload
     * below only moves the selection.
     */
    override fun setClazzCalendar(calendars: MutableList<ScheduleCalendar>, defaultPosition: Int) {
        classDashBoardAdapter.setCalendar(calendars, defaultPosition)
    }

    override fun setClazzCalendar(selectPosition: Int) {
        classDashBoardAdapter.setCalendar(selectPosition)
    }

    override fun setTodaySignRecord(signOneDayRecord: SignOneDayRecord?) {
        classDashBoardAdapter.setSignRecord(signOneDayRecord)
    }

    override fun setClazzScheduleWithDay(schedules: MutableList<ClassDetail.Schedule>?) {
        classDashBoardAdapter.setSchedules(schedules)
    }

    override fun updateSignStatus(signStatus: Int?) {
        classDashBoardAdapter.updateSignStatus(signStatus)
    }

    override fun updateSurveyStatus() {
        classDashBoardAdapter.updateSurveyStatus()
    }

    override fun beginSubmitSign() {
        classDashBoardAdapter.beginSubmitSign()
    }

    override fun submitSignSuccess() {
        classDashBoardAdapter.submitSignSuccess()
    }

    override fun submitSignFailed() {
        classDashBoardAdapter.submitSignFailed()
    }

    override fun setSurveyTodoSize(todoSize: Int?) {
        classDashBoardAdapter.setSurveySize(todoSize)
    }

    /**
     * A null code does nothing. outlineCourse opens the outline for the loaded class,
     * outlineSchedule opens nothing, and any other code shows the havenothingdata toast.
     */
    override fun onCourseOutlineCompleted(outlineRequestCode: Int?) {
        outlineRequestCode?.let {
            when (it) {
                outlineCourse -> {
                    mPresenter.clazzDetail?.let { clazzDetail ->
                        Router.showSpocOutlineActivity(this@ClazzDashBoardActivity,
                                clazzDetail.course_id, clazzDetail.name)
                    }
                }
                outlineSchedule -> {
                    // Nothing to open for a schedule reload
                }
                else -> useSystemToast(R.string.havenothingdata)

            }
        }
    }

    /**
     * Shows a short toast with the resolved string.
     */
    fun useSystemToast(@StringRes resId: Int) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show()
    }

    /**
     * Every handled item dismisses the menu first; ids other than introduce, collect and share are
     * ignored.
     */
    fun onMenuClickListener(view: View) {
        when (view.id) {
            R.id.introduce -> {
                menu.dismiss()
                BaseRouter.showSpocCourseWithClazzId(this, mPresenter.clazzId,
                        mPresenter.clazzName)
            }
            R.id.collect -> {
                menu.dismiss()
                // The current collected flag is passed to the presenter, and the result comes back
                // through the addCollect and cancelCollect callbacks, which set the menu flag
                // again.
                mPresenter.toggleCollect(menu.isCollected)
            }

            R.id.share -> {
                menu.dismiss()
                // TextUtils.isEmpty is true for both null and "", so sharing is skipped when there
                // is no class id.
                if (TextUtils.isEmpty(mPresenter.clazzId)) {
                    return
                }
                // The shared text is the share-content string formatted with clazzName, followed
                // by the share URL built from clazzId.
                var url = this@ClazzDashBoardActivity.resources.getString(R.string.v2_edx_share_content, mPresenter.clazzName)
                url += ShareUtils.getShareSpocUrl(mPresenter.clazzId)
                BaseRouter.startSharePanel(this, mPresenter.clazzName, url)
            }
        }

    }

    /**
     * Writing the flag creates the lazy menu if it does not exist yet.
     */
    override fun refreshCollectStatus(isCollect: Boolean) {
        menu.isCollected = isCollect
    }

    override fun addCollectSuccess() {
        refreshCollectStatus(true)
        ToastUtils.toastShort(this, this.resources.getString(R.string.add_collect_success))
    }

    /**
     * A failed add puts the flag back to not collected.
     */
    override fun addCollectFailed() {
        refreshCollectStatus(false)
        ToastUtils.toastShort(this, this.resources.getString(R.string.add_collect_fail))
    }

    override fun cancelCollectSuccess() {
        refreshCollectStatus(false)
    }

    /**
     * A failed cancel puts the flag back to collected.
     */
    override fun cancelCollectFailed() {
        refreshCollectStatus(true)
    }

}
