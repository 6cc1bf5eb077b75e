/*
 * Shows one type of course in a two-column grid loaded through SearchApi, with a footer that opens
 * search for the same type. onCreateView reuses a single root view, and onViewCreated then sets up
 * the adapter, reads the arguments and starts the first load, in that order. loadCourseList
 * disposes any earlier subscription before starting a new one, and onDestroy disposes the last
 * one.
 */
package org.soltenex.mobile.view.business.main.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.ralmeren.base.BaseFragment

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragmetn_course_list.*

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.search.SearchApi
import org.soltenex.mobile.model.data.search.CourseList
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.main.home.adapter.CourseItemAdapter

class CourseListFragment : BaseFragment() {
    /**
     * Inflated once per fragment. Because the root view is reused, initView can run again with
     * this same view, so it is added to the adapter only while it has no parent.
     */
    private val footView by lazy {
        View.inflate(
            mContext,
            R.layout.item_course_footer,
            null
        )
    }
    private val searchApi by lazy { SearchApi.getInstance() }
    private val courseItemAdapter by lazy { CourseItemAdapter() }

    private var type: String? = null
    private var isFromSubportal = false
    private var subportalName: String? = null
    private var rootView: View? = null
    private var disposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the first inflated view so that a later onCreateView returns the same list instead
        // of a new one. It is inflated without a parent because the container attaches it.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragmetn_course_list, null,
                false
            )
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
        // If the footer already has a parent, an earlier initView on the reused root view has
        // added it, so adding it again is skipped.
        if (footView.parent == null) {
            courseItemAdapter.addFooterView(footView)
        }
        rl_courseList.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        rl_courseList.adapter = courseItemAdapter
    }

    private fun initData() {
        // Without arguments no load starts. newInstance stores only COURSELIST_TYPE, so
        // isFromSubportal stays false and subportalName stays null unless the caller adds those
        // keys.
        arguments?.let {
            type = it.getString("COURSELIST_TYPE")
            isFromSubportal = it.getBoolean("is_from_subportal", false)
            subportalName = it.getString("subportal_name")
            loadCourseList(true)
        }
    }

    private fun initListeners() {
        // Opens search with this list's type and subportalName, so the search is scoped like the
        // grid.
        footView.setOnClickListener { Router.goToSearchActivity(mContext, "", type, subportalName) }
    }

    /**
     * Public so the host can reload. useStaleCache is passed straight to SearchApi, and the first
     * load passes true. Disposing first means only the newest request can replace the adapter
     * data.
     */
    fun loadCourseList(useStaleCache: Boolean) {
        disposable?.dispose()
        // When no SearchApi instance is available, nothing loads and the previous disposable is
        // already disposed.
        if (searchApi == null) return
        disposable = searchApi.getCourseList(useStaleCache, type, isFromSubportal, subportalName)
            .subscribe({ courseList: CourseList ->
                courseItemAdapter.setNewData(
                    courseList.results
                )
            }, { error: Throwable -> error.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    companion object {
        /**
         * Number of columns in the grid.
         */
        const val SPAN_COUNT = 2
        fun newInstance(type: String): CourseListFragment {
            val args = Bundle()
            args.putString("COURSELIST_TYPE", type)
            val fragment = CourseListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
