/*
 * Shows a two-column grid of courses for one list type, with a footer that opens search.
 * newInstance stores the type, the subportal flag and the subportal name as arguments.
 * onViewCreated sets up the grid, reads those arguments, starts loadCourseList and attaches the
 * footer click. Each load replaces the previous subscription, and onDestroy disposes the last one.
 */
package com.ralmeren.msubportal.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.adapter.CourseItemAdapter
import com.ralmeren.msubportal.api.SubportalApi
import io.reactivex.disposables.Disposable

class CourseListFragment : BaseFragment() {
    private var rootView: View? = null
    private var disposable: Disposable? = null
    private var type: String? = null
    private var isFromSubportal = false
    private var subportalName: String? = null
    private val subportalApi by lazy { SubportalApi.getInstance() }
    private val courseItemAdapter by lazy {
        CourseItemAdapter()
    }
    private val footView by lazy { View.inflate(mContext, R.layout.item_course_footer, null) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is inflated once and returned again on later onCreateView calls for the
        // same fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmetn_course_list, null, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListeners()
    }

    private fun initView() {
        // onViewCreated can run again with the reused root view and adapter. The lazily built
        // footer is still attached after the first add, so this check stops it being added twice.
        if (footView.parent == null) {
            courseItemAdapter.addFooterView(footView)
        }
        requireView().findViewById<RecyclerView>(R.id.rl_courseList).apply {
            layoutManager = GridLayoutManager(activity, SPAN_COUNT)
            adapter = courseItemAdapter
        }

    }

    private fun initData() {
        // With no arguments, nothing loads and type stays null.
        arguments?.let {
            type = it.getString("COURSELIST_TYPE")
            isFromSubportal = it.getBoolean("is_from_subportal", false)
            subportalName = it.getString("subportal_name")
            loadCourseList(true)
        }
    }

    private fun initListeners() {
        footView.setOnClickListener {
            // Search opens with an empty query, scoped to this list's type and subportal name.
            BaseRouter.goToSearchActivity(mContext, "", type, subportalName)
        }
    }

    fun loadCourseList(useStaleCache: Boolean) {
        // Disposing the earlier request first means only the latest call's result reaches the
        // adapter.
        disposable?.dispose()
        if (subportalApi == null) {
            return
        }
        // initData always passes true for useStaleCache. Errors are swallowed by the empty
        // handler, so the grid keeps whatever data it already had.
        disposable = subportalApi.getCourseList(useStaleCache, type, isFromSubportal, subportalName)
                .subscribe({
                    courseItemAdapter.setNewData(it)
                }, {
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }


    companion object {
        const val SPAN_COUNT = 2
        /**
         * domainUuid is stored under subportal_name and read back as subportalName, which is used
         * both for the course request and for the search footer.
         */
        fun newInstance(type: String, fromSubportal: Boolean, domainUuid: String): CourseListFragment {
            val bundle = Bundle()
            bundle.putString("COURSELIST_TYPE", type)
            bundle.putBoolean("is_from_subportal", fromSubportal)
            bundle.putString("subportal_name", domainUuid)
            val fragment = CourseListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
