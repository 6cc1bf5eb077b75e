/*
 * Shows a read-only summary of one class: course number, enrollment end, start and end dates,
 * instructors and location. The class is read as a ClassDetail parcelable stored under "edxClass"
 * in the fragment arguments. onCreateView reads it before inflating, so onViewCreated can fill the
 * text views, writing "--" for any missing value. The member rows and the QR rows open other
 * screens through Router, and each handler does nothing when no detail was passed.
 */
package org.soltenex.mobile.view.business.spoc.clazz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ralmeren.base.BaseFragment
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.base.DateUtil
import org.soltenex.mobile.R
import org.soltenex.mobile.view.Router

class ClazzInfoFragment : BaseFragment() {

    /**
     * Stays null when there are no arguments or the "edxClass" key is absent; the labels then keep
     * their layout text and every click handler does nothing.
     */
    private var clazzDetail: ClassDetail? = null

    companion object {
        fun newInstance(bundle: Bundle?) =
            ClazzInfoFragment().apply {
                // A null bundle leaves arguments unset, which the null check in onCreateView
                // relies on.
                if (bundle != null) arguments = bundle
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            clazzDetail = it.getParcelable("edxClass")
        }
        return inflater.inflate(R.layout.fragment_spoc_clazz_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clazzDetail?.let {
            requireView().findViewById<TextView>(R.id.tv_class_number).run {
                text = getCourseNumber(it.course_id)
            }
            // The formatted date can come back null or empty, for example when enrollment_end is
            // missing, and "--" is shown instead.
            val enrollEndDate = DateUtil.formatEdxUTCStringToLocalYMD(it.enrollment_end)
            requireView().findViewById<TextView>(R.id.tv_class_enroll_end_time).run {
                text = if (enrollEndDate.isNullOrEmpty()) "--" else enrollEndDate
            }
            val startDate = DateUtil.formatEdxUTCStringToLocalYMD(it.start)
            requireView().findViewById<TextView>(R.id.tv_class_start_time).run {
                text = if (startDate.isNullOrEmpty()) "--" else startDate
            }
            val endDate = DateUtil.formatEdxUTCStringToLocalYMD(it.end)
            requireView().findViewById<TextView>(R.id.tv_class_end_time).run {
                text = if (endDate.isNullOrEmpty()) "--" else endDate
            }
            requireView().findViewById<TextView>(R.id.tv_class_instructors).run {
                text = displayTeachers(it.spoc_policy?.instructors)
            }
            requireView().findViewById<TextView>(R.id.tv_class_location).run {
                text = it.spoc_policy?.location ?: "--"
            }
        }

        // member list
        requireView().findViewById<TextView>(R.id.tv_class_member_title).setOnClickListener {
            openMemberPage()
        }
        requireView().findViewById<TextView>(R.id.tv_class_member).setOnClickListener {
            openMemberPage()
        }

        // clazz qr code image
        requireView().findViewById<TextView>(R.id.tv_class_qr_title).setOnClickListener {
            openQRCodePage()
        }
        requireView().findViewById<LinearLayout>(R.id.lly_class_qr).setOnClickListener {
            openQRCodePage()
        }
    }


    /**
     * Puts a space before each name, so ["A", "B"] gives " A B" with a leading space; a null or
     * empty list gives "--".
     */
    private fun displayTeachers(instructors: List<String>?): String {
        if (instructors.isNullOrEmpty()) return "--"
        var teachers = ""
        instructors.forEach {
            teachers += " " + it
        }
        return if (teachers.isEmpty()) "--" else teachers
    }

    /**
     * Returns the text after the last '+', so "a+b+c" gives "c". A null id or an id without '+'
     * gives "--", and an id ending in '+' gives an empty string.
     */
    private fun getCourseNumber(classId: String?): String {
        classId?.let {
            val startIndex = it.lastIndexOf("+")
            if (startIndex != -1) {
                return it.substring(startIndex + 1)
            }
        }
        return "--"
    }

    /**
     * Passes only the course_id and the localized page title, not the whole detail.
     */
    private fun openMemberPage() {
        clazzDetail?.run {
            Router.showSpocClazzMemberActivity(
                mContext,
                this.course_id,
                getString(R.string.spoc_clazz_member)
            )
        }
    }

    /**
     * Hands the whole ClassDetail to the QR screen, which reads it back from the same "edxClass"
     * argument.
     */
    private fun openQRCodePage() {
        clazzDetail?.run {
            Router.showSpocClazzInfoQRActivity(mContext, this)
        }
    }
}
