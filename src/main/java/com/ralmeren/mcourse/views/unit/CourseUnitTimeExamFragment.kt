/*
 * Takes a CourseComponent through newInstance's arguments, puts its displayName in tv_exam_title,
 * and makes fl_go_exam pass the unit's webUrl to BrowserUtil.openExamInBrowser.
 */
package com.ralmeren.mcourse.views.unit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.huawei.common.base.model.course.CourseComponent
import com.ralmeren.base.BaseFragment
import com.ralmeren.mcourse.R
import com.ralmeren.module.webview.BrowserUtil

/**
 * Shows a timed exam unit and opens the exam in the browser.
 */
class CourseUnitTimeExamFragment : BaseFragment() {

    companion object {
        /**
         * Stores the unit under "course_unit", the key that onViewCreated reads back.
         */
        fun newInstance(unit: CourseComponent): CourseUnitTimeExamFragment {
            val fragment = CourseUnitTimeExamFragment()
            val bundle = Bundle()
            bundle.putSerializable("course_unit", unit)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_time_exam_course_unit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a null unit return early, which leaves the title unset and the
        // button with no listener.
        val args = arguments ?: return
        val courseUnit = args.getSerializable("course_unit") as CourseComponent? ?: return
        val examName = requireView().findViewById<TextView>(R.id.tv_exam_title)
        examName.text = courseUnit.displayName
        val goExamBtn = requireView().findViewById<FrameLayout>(R.id.fl_go_exam)
        goExamBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Uses the unit captured when the view was created, so every tap opens the same
                // webUrl.
                BrowserUtil.openExamInBrowser(activity, courseUnit.webUrl)
            }
        })
    }

}
