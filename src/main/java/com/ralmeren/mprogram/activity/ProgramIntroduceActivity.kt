/*
 * Shows one program's introduction page: a collapsing header with the program image and title, an
 * expandable overview, summary rows for duration, weekly effort and course count, and a list of
 * its courses. The presenter feeds results back through refreshData, showOffline, showError and
 * updateEnrolledCourse. mCourseData links the first and last of these: enrollment marking only
 * works after refreshData has stored the course list. Scrolling the app bar calls onOffsetChanged,
 * which fades the white toolbar in or out through updateToolbarState, but only once the state view
 * is showing normal content.
 */
package com.ralmeren.mprogram.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.ralmeren.widget.NoFitSystemWindowAppBarLayout
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.adapter.ProgramIntroduceAdapter
import com.ralmeren.mprogram.contract.ProgramView
import com.ralmeren.mprogram.model.ClassEnrollment
import com.ralmeren.mprogram.model.ClassEnrollmentDetail
import com.ralmeren.mprogram.model.ProgramCourse
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.mprogram.presenter.ProgramPresenter
import com.ralmeren.utils.common.GlideUtils
import com.ralmeren.utils.tools.ScreenTools
import com.ralmeren.widget.ExpandableTextView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlin.math.abs

class ProgramIntroduceActivity : BaseMvpActivity<ProgramPresenter>(), ProgramView,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Null until refreshData runs, and updateEnrolledCourse does nothing while it is null. Its
     * ProgramCourse items are changed in place to record enrollment and the selected class.
     */
    private var mCourseData: List<ProgramCourse>? = null

    /**
     * Lazy, so the adapter is created on first use, in initRecyclerView or initListeners,
     * whichever runs first.
     */
    private val mEdxProgramAdapter by lazy {
        ProgramIntroduceAdapter()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_program_introduction
    }

    override fun onResume() {
        super.onResume()
        // Enrollments are fetched again only when the presenter flag asks for it. Clearing the
        // flag afterwards stops every later resume from repeating the request until the flag is
        // set again.
        if (mPresenter.refreshOnResume) {
            mPresenter.getClassEnrollment()
            mPresenter.refreshOnResume = false
        }
    }

    override fun initViews() {
        bindActivity()
        initRecyclerView()
    }

    private fun bindActivity() {
        // The loading view stays until refreshData, showOffline or showError switches the state
        // view.
        findViewById<SimpleStateView>(R.id.state_view).showLoading()
        initToolbar()
        // While loading, the toolbar is fully opaque white with the dark icons. onOffsetChanged
        // cannot change this, because the state is not yet NORMAL.
        updateToolbarState(1f)
    }

    private fun initRecyclerView() {
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<RecyclerView>(R.id.revCourseList).layoutManager =
                LinearLayoutManager(this)
        // Nested scrolling is turned off, so the list does not pass its scrolls to a
        // nested-scrolling parent.
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<RecyclerView>(R.id.revCourseList).isNestedScrollingEnabled = false
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<RecyclerView>(R.id.revCourseList).adapter = mEdxProgramAdapter
    }

    private fun initToolbar() {
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<ExpandableTextView>(R.id.expand_text_view)
                .disableClickOnText()
    }

    private fun setProgramTitle(title: String?) {
        findViewById<CommonTitleBar>(R.id.toolbar).centerTextView.text = title
    }

    override fun initListeners() {
        findViewById<NoFitSystemWindowAppBarLayout>(R.id.appbar_layout)
                .addOnOffsetChangedListener(this)
        findViewById<CommonTitleBar>(R.id.toolbar).leftImageButton.setOnClickListener { finish() }
        findViewById<CommonTitleBar>(R.id.toolbar).rightImageButton.setOnClickListener { handlerShare() }
        // A row tap opens the course detail from the row's key, title and levelType. A null item
        // is ignored.
        mEdxProgramAdapter.setOnItemClickListener { adapter, view, position ->
            val edxCourseRuns = adapter.getItem(position) as ProgramCourse?
            if (edxCourseRuns != null) {
                BaseRouter.showCourseDetailByType(this, edxCourseRuns.key, edxCourseRuns.title, edxCourseRuns.levelType)
            }
        }
        mEdxProgramAdapter.setOnItemChildClickListener { adapter, view, position ->
            val edxCourseRuns = adapter.getItem(position) as ProgramCourse?
            if (edxCourseRuns != null) {
                // The enroll button goes to the dashboard of the selected class when
                // updateEnrolledCourse has found an enrolled run. Otherwise it falls back to the
                // course detail page.
                if (view.id == R.id.tv_course_enroll) {
                    if (edxCourseRuns.selectedClass != null) {
                        val selectedClass = edxCourseRuns.selectedClass
                        BaseRouter.showCourseDashboardByType(this, selectedClass?.key, selectedClass?.title,
                                edxCourseRuns.courseImageUrl, edxCourseRuns.levelType)
                    } else {
                        BaseRouter.showCourseDetailByType(this, edxCourseRuns.key,
                                edxCourseRuns.title, edxCourseRuns.levelType)

                    }
                } else if (view.id == R.id.ll_edx_class) {
                    // Tapping the class area always opens the class list at index 0.
                    showClasses(edxCourseRuns, 0)
                }
            }
        }
    }

    private fun showClasses(courseRunEntity: ProgramCourse, index: Int) {
        val intent = Intent(this, ProgramShowClassesActivity::class.java)
        // The whole course, including its runs, is passed as a JSON string, because ProgramCourse
        // goes through the Intent as text under the key "edxCourseRuns".
        intent.putExtra("edxCourseRuns", Gson().toJson(courseRunEntity))
        intent.putExtra("edxClass", index)
        startActivity(intent)
    }

    private fun handlerShare() {
        val title = resources.getString(R.string.v2_edx_share_content,
                mPresenter.programTitle)
        // The shared text is the formatted share sentence followed directly by the URL. For
        // example, for programId 42 it is the sentence, then the API host, then
        // "/programs/42/about".
        val shareUrl = title + Config.getInstance().getApiHostURL() + "/programs/" +
                mPresenter.programId + "/about"
        BaseRouter.startSharePanel(this as AppCompatActivity, mPresenter.programTitle, shareUrl)
    }

    override fun initPresenter(): ProgramPresenter {
        return ProgramPresenter()
    }

    override fun refreshData(uiData: ProgramDetailInfo) {
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
        // Once content is shown, a percentage of 0 makes the toolbar transparent, with the light
        // icons over the expanded header image.
        updateToolbarState(0f)
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<ExpandableTextView>(R.id.expand_text_view).text = uiData.overview
        initBaseProgramInfo(uiData)
        // The list is kept so that a later updateEnrolledCourse can mark runs on the same objects
        // the adapter was given.
        mCourseData = uiData.courses
        mEdxProgramAdapter.setNewData(mCourseData)
        //tracker
        EdxAnalytics.trackVisitProgramDetailEvent(uiData.title, uiData.uuid)

    }

    override fun showOffline() {
        // Leaves the loading state before the dialog opens. The dialog's positive button then
        // closes the page.
        findViewById<SimpleStateView>(R.id.state_view).showNormal()
        val message: String = resources.getString(R.string.edx_course_offline_tip)
        val dialog = CenterDialogFragment.newInstance(message, null, null, null, false, true, false, false)
        dialog.setPositiveClick { finish() }
        dialog.show(supportFragmentManager, "offlineDialog")
    }

    override fun showError() {
        findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    /**
     * Walks every course, every enrollment and every run. When an enrollment's classDetail
     * courseId equals a run's key, that run's enrolled flag is set to the enrollment's isActive.
     * If several enrollments match one run, the last one wins. Runs with no match keep their
     * earlier flag.
     */
    override fun updateEnrolledCourse(courseEnrollments: List<ClassEnrollment>) {
        mCourseData?.forEach { edxCourseRuns ->
            courseEnrollments.forEach { enrollment ->
                //标记已报名的班级
                edxCourseRuns.courseRuns?.forEach { run ->
                    if (enrollment.classDetail != null) {
                        val classDetail: ClassEnrollmentDetail? = enrollment.classDetail
                        val courseId: String? = classDetail?.courseId
                        if (courseId == run.key) {
                            run.isIs_enrolled = enrollment.isActive
                        }
                    }
                }
            }
        }
        // Runs as a second pass so that it sees the final flags. The first enrolled run becomes
        // selectedClass, or null if no run is enrolled.
        mCourseData?.forEach { edxCourseRuns ->
            //标记当前选中的课程
            edxCourseRuns.selectedClass = edxCourseRuns.courseRuns?.find { it.isIs_enrolled }
        }

        // A full refresh, so each row's enroll button reflects its new selectedClass.
        mEdxProgramAdapter.notifyDataSetChanged()
    }

    private fun initBaseProgramInfo(ediProgramDetailInfoEntity: ProgramDetailInfo) {
        findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_edxprogramname).text = ediProgramDetailInfoEntity.title
        setProgramTitle(ediProgramDetailInfoEntity.title)
        // The presenter decides which of the two image fields gives the URL to load.
        val imageUrlForProgram = mPresenter.getImageUrlForProgram(
                ediProgramDetailInfoEntity.cardImage, ediProgramDetailInfoEntity.cardImageUrl
        )
        GlideUtils.loadIamgeView(this, imageUrlForProgram, findViewById<ImageView>(R.id.main_imageview))
        val info = StringBuilder()
        // The duration row is always shown. For example, 8 weeks gives "8" plus the unit, while 0
        // or less shows the unit text alone with no number.
        if (ediProgramDetailInfoEntity.weeksToComplete > 0) {
            info.append(ediProgramDetailInfoEntity.weeksToComplete)
                    .append(resources.getString(R.string.edx_duration_unit))
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_zhouqi).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_zhouqi).text = info.toString()
        } else {
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_zhouqi).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_zhouqi).text = resources.getString(R.string.edx_duration_unit)
        }

        val effort = StringBuilder()
        // A range is shown only when max is greater than min and min is at least 1. For example,
        // min 2 and max 5 give prefix, "2-5", suffix. Min 3 with max 3, or min 0, falls through to
        // prefix, "-", suffix.
        if (ediProgramDetailInfoEntity.maxHoursEffortPerWeek > ediProgramDetailInfoEntity.minHoursEffortPerWeek && 1 <= ediProgramDetailInfoEntity.minHoursEffortPerWeek) {
            effort.append(resources.getString(R.string.edx_hours_per_week_prefix))
                    .append(ediProgramDetailInfoEntity.minHoursEffortPerWeek)
                    .append("-")
                    .append(ediProgramDetailInfoEntity.maxHoursEffortPerWeek)
                    .append(getString(R.string.edx_hours_per_week_suffix))
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_gongshi).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_gongshi).text = effort
        } else {
            effort.append(resources.getString(R.string.edx_hours_per_week_prefix))
                    .append("-")
                    .append(getString(R.string.edx_hours_per_week_suffix))
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_gongshi).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_gongshi).text = effort
        }

        val courses = StringBuilder()
        // An empty course list gives "0" plus the unit, and a list of 4 gives "4" plus the unit.
        // The row is visible either way.
        ediProgramDetailInfoEntity.courses.let {
            if (it.size > 0) {
                courses.append(it.size)
                        .append(resources.getString(R.string.edx_cources_unit))
                findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_Courses).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_Courses).text = courses
            } else {
                courses.append(0)
                        .append(resources.getString(R.string.edx_cources_unit))
                findViewById<View>(R.id.layout_edx_program_introduce).findViewById<LinearLayout>(R.id.lly_Courses).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_edx_program_introduce).findViewById<TextView>(R.id.tv_Courses).text = courses
            }
        }
    }


    /**
     * percentage is the absolute offset divided by the total scroll range minus the toolbar's
     * measured height. With a range of 600 and a toolbar of 150 the divisor is 450, so an offset
     * of -225 gives 0.5. Full collapse at -600 gives about 1.33, so the value can go above 1.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val expandRange = appBarLayout.totalScrollRange
        val statusBarHeight =
                expandRange - findViewById<CommonTitleBar>(R.id.toolbar).measuredHeight
        val percentage = abs(verticalOffset).toFloat() / statusBarHeight
        // The loading and empty states keep the opaque toolbar set in bindActivity, because
        // offsets are applied only in the NORMAL state.
        if (findViewById<SimpleStateView>(R.id.state_view).state === SimpleStateView.State.NORMAL) {
            updateToolbarState(percentage)
        }
    }

    private fun updateToolbarState(percentage: Float) {
        // The white background's alpha follows percentage, so 0 is transparent and 1 is solid
        // white.
        val toolbarColor = ScreenTools.getColorWithAlpha(
                percentage,
                ContextCompat.getColor(this, R.color.white)
        )
        findViewById<CommonTitleBar>(R.id.toolbar).setBackgroundColor(toolbarColor)
        // Above 0.5 the toolbar switches to the dark back icon and the blue share icon, and the
        // status bar is set to light mode, so icons stay readable against the whitening
        // background.
        val show = percentage > 0.5f
        findViewById<CommonTitleBar>(R.id.toolbar).leftImageButton?.setImageResource(
                if (show) R.drawable.ico_nav_back else R.drawable.icon_hea_back
        )
        findViewById<CommonTitleBar>(R.id.toolbar).rightImageButton?.setImageResource(
                if (show) R.drawable.icon_hea_share_blue else R.drawable.icon_hea_share
        )
        // The title fades in together with the background, because its alpha is set to the same
        // percentage.
        findViewById<CommonTitleBar>(R.id.toolbar).centerTextView?.alpha = percentage
        val window = window
        StatusBarCompat.setLightStatusBar(window, show)
    }
}
