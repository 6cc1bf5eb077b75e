/*
 * Shows a flat list of courses in a full-size RecyclerView built in code. newInstance serializes
 * the list into the arguments, and onCreateView creates the RecyclerView with dividers.
 * onViewCreated then adds the layout manager and an adapter over the list read back from the
 * arguments.
 */
package com.ralmeren.msubportal.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.base.BaseFragment
import com.ralmeren.msubportal.adapter.SubportalCourseListAdapter
import com.ralmeren.msubportal.model.CourseInfoBean
import java.io.Serializable

class SubportalCourseListFragment : BaseFragment() {

    /**
     * Held only between onCreateView and onDestroyView, so onViewCreated can finish setting it up.
     */
    private var mRecyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRecyclerView = RecyclerView(mContext)
        mRecyclerView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mRecyclerView?.addItemDecoration(
            DividerItemDecoration(
                mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        return mRecyclerView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        // Without arguments no adapter is set, and the list stays empty.
        arguments?.run {
            val courseInfoBeanList =
                getSerializable(EXTRA_COURSE_LIST_DATA) as MutableList<CourseInfoBean>?
            mRecyclerView?.adapter = SubportalCourseListAdapter(courseInfoBeanList)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mRecyclerView = null
    }

    companion object {

        private const val EXTRA_COURSE_LIST_DATA = "course_list"

        fun newInstance(courseInfoBeanList: List<CourseInfoBean>) =
            SubportalCourseListFragment().apply {
                arguments = Bundle().apply {
                    // The list must itself be Serializable for this cast to succeed. It is stored
                    // under the key that onViewCreated reads.
                    putSerializable(EXTRA_COURSE_LIST_DATA, courseInfoBeanList as Serializable)
                }
            }
    }

}
