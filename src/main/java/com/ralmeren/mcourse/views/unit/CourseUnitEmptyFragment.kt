/*
 * Gives a unit that cannot be shown natively a placeholder page that holds a single message
 * string. The fragment keeps no state, and newInstance only calls the constructor.
 */
package com.ralmeren.mcourse.views.unit

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ralmeren.mcourse.R

/**
 * The unit page for a block the app cannot show: it asks the learner to open it on the web.
 */
class CourseUnitEmptyFragment : Fragment() {

    companion object {
        fun newInstance(): CourseUnitEmptyFragment {
            return CourseUnitEmptyFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is one TextView built in code instead of inflated: it fills the parent, centres
        // the v2_course_pc text and paints a white background over whatever lies beneath.
        return TextView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.white))
            setTextColor(ContextCompat.getColor(inflater.context, R.color.x333333))
            setText(R.string.v2_course_pc)
        }
    }
}
