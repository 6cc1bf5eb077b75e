/*
 * Shows the course runs of one program as a selectable list and drives a single next button from
 * the chosen run. The presenter supplies the runs through refreshData. refreshData keeps only the
 * enrolled runs and hands the full list to ShowClassesAdapter. A row tap moves the adapter's
 * highlight and maps the selection into the enrolled list. updateButtonStatus turns the selected
 * run, the staff flag and the date flags into the button's text and enabled state, and the button
 * opens course tabs through the presenter only for an enrolled run.
 */
package com.ralmeren.mprogram.activity

import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.constants.LoginPrefs
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.adapter.ShowClassesAdapter
import com.ralmeren.mprogram.contract.IProgramShowClassesView
import com.ralmeren.mprogram.model.CourseRun
import com.ralmeren.mprogram.presenter.ProgramShowClassesPresenter
import com.ralmeren.utils.base.DateUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class ProgramShowClassesActivity : BaseMvpActivity<ProgramShowClassesPresenter>(), IProgramShowClassesView {

    /**
     * Lazy, so the same adapter instance is attached by initRecyclerView and receives the click
     * handler in initListeners.
     */
    private val mProgramShowClassesAdapter by lazy { ShowClassesAdapter() }
    /**
     * Holds only enrolled runs, and mSelectedClass indexes into this list, not into the adapter's
     * list.
     */
    private var mClasses = listOf<CourseRun>()
    private var mSelectedClass = 0

    override fun getLayoutResID() = R.layout.activity_program_show_classes

    override fun initViews() {
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.leftImageButton.setOnClickListener {
            finish()
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rl_class_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_class_list).adapter = mProgramShowClassesAdapter
    }

    /**
     * The adapter receives the unfiltered list while mClasses keeps only enrolled runs, so a row
     * position and mSelectedClass can refer to different lists.
     */
    override fun refreshData(classes: List<CourseRun>, classIndex: Int) {
        mClasses = classes.filter {
            it.isIs_enrolled
        }
        mSelectedClass = classIndex
        mProgramShowClassesAdapter.setNewData(classes)
        updateButtonStatus()
    }

    override fun initListeners() {
        findViewById<Button>(R.id.bt_next).setOnClickListener {
            this.startNextActivity()
        }
        mProgramShowClassesAdapter.setOnItemClickListener { _, _, position ->
            mProgramShowClassesAdapter.selectedPosition = position
            // Maps the tapped row to its index in the enrolled list. A run that is not enrolled
            // gives -1, which updateButtonStatus treats as no selection.
            mSelectedClass = mClasses.indexOf(mProgramShowClassesAdapter.data[position])
            updateButtonStatus()
        }
    }

    override fun initPresenter() = ProgramShowClassesPresenter()

    /**
     * Staff users are gated only by enrollment. Other users are gated first by mobile
     * availability, then by course dates when enrolled, or by enrollment dates when not enrolled.
     */
    private fun updateButtonStatus() {
        if (mClasses.isEmpty()) {
            updateButtonInfo(R.string.edx_enroll_class, false)
            return
        }
        val isAdmin = LoginPrefs.getInstance().isStaff
        // If the index is out of range, the button says "enroll" and is disabled.
        mClasses.getOrNull(mSelectedClass)?.let {
            if (isAdmin) {
                if (it.isIs_enrolled) {
                    updateButtonInfo(R.string.v2_edx_startlearning, true)
                } else {
                    updateButtonInfo(R.string.edx_enroll_class, true)
                }
            } else {
                if (!it.mobile_available) {
                    updateButtonInfo(R.string.edx_course_pc, false)
                } else {
                    if (it.isIs_enrolled) {
                        // For an enrolled run, only a course that has not started yet disables the
                        // button, and any other flag lets the user start learning.
                        if (DateUtil.getEnrollmentDateFlag(it.start, it.end) == DateUtil.FLAG_COURSE_NOT_START) {
                            updateButtonInfo(R.string.edx_course_not_start, false)
                        } else {
                            updateButtonInfo(R.string.v2_edx_startlearning, true)
                        }
                    } else {
                        // getEnrollmentDateFlag may run twice with the same arguments, once for
                        // each flag checked.
                        if (DateUtil.getEnrollmentDateFlag(it.enrollmentStart, it.enrollmentEnd) == DateUtil.FLAG_COURSE_END) {
                            updateButtonInfo(R.string.v2_hu_class_status_time, false)
                        } else if (DateUtil.getEnrollmentDateFlag(it.enrollmentStart, it.enrollmentEnd) == DateUtil.FLAG_COURSE_NOT_START) {
                            updateButtonInfo(R.string.edx_enrollment_not_start, false)
                        } else {
                            updateButtonInfo(R.string.edx_enter_class, true)
                        }
                    }
                }
            }
        } ?: updateButtonInfo(R.string.edx_enroll_class, false)
    }

    /**
     * The disabled look uses a plain color resource as the background instead of the button
     * drawable.
     */
    private fun updateButtonInfo(text: Int, isEnable:Boolean) {
        findViewById<Button>(R.id.bt_next).setText(text)
        findViewById<Button>(R.id.bt_next).isEnabled = isEnable
        findViewById<Button>(R.id.bt_next).setBackgroundResource(
            if (isEnable) {
                R.drawable.edx_enroll_button
            } else {
                R.color.xBBBBBB
            }
        )
    }

    /**
     * Does nothing when the selection is -1, past the end of the list, or a run that is not
     * enrolled.
     */
    private fun startNextActivity() {
        mClasses.getOrNull(mSelectedClass)?.let {
            if (it.isIs_enrolled) {
                mPresenter.goToCourseTabs(it, this)
            }
        }
    }

}
