/*
 * Shows a two-pane classification screen: a vertical list of tabs on the left and a flex-wrapped
 * grid of items on the right for the selected tab. The presenter is registered as a lifecycle
 * observer and loads data on resume, then calls back showLoading, showData or showFail. showData
 * stores the result and rebuilds the tabs from its keys, and updateRightView fills the right pane
 * from classifyData and tabAdapter.index. Tab clicks and department model updates run
 * updateRightView again. newInstance arguments are read in onCreate, before onViewCreated uses
 * showBack to set up the title bar.
 */
package com.huawei.common.business.home.classfication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.huawei.common.base.R
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.business.home.classfication.adapter.ClassificationItemAdapter
import com.huawei.common.business.home.classfication.adapter.ClassificationTabAdapter
import com.huawei.common.business.home.classfication.listener.OnTabClickListener
import com.huawei.common.business.home.classfication.model.ClassificationRecyclerData
import com.huawei.common.business.home.classfication.model.DepartmentViewModel
import com.huawei.common.business.home.classfication.utils.ClassificationTabsBuilder
import com.huawei.common.business.user.department.DepartmentDetailInfo
import com.huawei.common.widget.load.SimpleStateView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class ClassificationFragment : Fragment(), ClassificationContract.View, OnTabClickListener {

    companion object {
        private const val EXTRA_SHOW_ICON = "extra_show_icon"
        private const val EXTRA_SHOW_BACK = "extra_show_back"

        /**
         * Defaults showBack to false, so without an explicit true the title bar's left button is
         * hidden rather than acting as back.
         */
        fun newInstance(isShowIcon: Boolean, showBack: Boolean = false) = ClassificationFragment().apply {
            arguments = bundleOf(EXTRA_SHOW_ICON to isShowIcon, EXTRA_SHOW_BACK to showBack)
        }
    }

    @JvmField
    val presenter = ClassificationPresenter(this)

    private val tabAdapter: ClassificationTabAdapter by lazy { ClassificationTabAdapter() }
    private var classifyData: ClassificationRecyclerData? = null
    private var departmentInfo: DepartmentDetailInfo? = null

    var showBack = false

    init {
        // Registering in init lets the presenter receive onResume, the trigger for the first load,
        // and onDestroy from the fragment's own lifecycle; onResume comes after onViewCreated, so
        // the requireView calls in the callbacks find a view.
        lifecycle.addObserver(presenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle falls back to false for both flags.
        tabAdapter.isShowIcon = arguments?.getBoolean(EXTRA_SHOW_ICON) ?: false
        showBack = arguments?.getBoolean(EXTRA_SHOW_BACK) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_classification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabAdapter.setOnTabClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.left_rv).run {
            adapter = tabAdapter
            layoutManager = LinearLayoutManager(this@ClassificationFragment.context)
        }
        // The right list gets only its layout manager here; its adapter is set later by
        // updateRightView, which replaces it on every tab or data change.
        requireView().findViewById<RecyclerView>(R.id.right_rv).run {
            layoutManager =
                FlexboxLayoutManager(this@ClassificationFragment.context).apply {
                    alignItems = AlignItems.STRETCH
                    justifyContent = JustifyContent.FLEX_START
                }
        }
        requireView().findViewById<CommonTitleBar>(R.id.title_bar).run {
            if (showBack) {
                leftImageButton.run {
                    setImageResource(R.drawable.ico_nav_back)
                    setOnClickListener {
                        activity?.onBackPressed()
                    }
                }
            } else {
                leftImageButton.visibility = View.INVISIBLE
            }
            val searchView =
                centerCustomView.findViewById<FrameLayout>(R.id.center_view)
            searchView.setOnClickListener {
                activity?.let { activity ->
                    presenter.goToSearchHome(activity)
                }
            }
        }

        // Retry goes straight to the presenter's request and ignores the load-once flag.
        requireView().findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener {
            presenter.retry()
        }

        // activityViewModels scopes this model to the host activity, so this fragment sees the
        // same instance as other fragments of that activity.
        val departmentViewModel: DepartmentViewModel by activityViewModels()
        departmentViewModel.getModel().observe(
            viewLifecycleOwner,
            { devInfo ->
                departmentInfo = devInfo
                // Only refreshes the right pane while the first tab is selected; with another tab
                // selected, the pane keeps its current adapter until the next tab click or data
                // load.
                if (tabAdapter.index == 0) updateRightView()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the pending request when the view goes away, so no callback reaches requireView on
        // a missing view; it also resets the presenter's flag, so a recreated view loads again on
        // its next resume.
        presenter.onDestroy(this)
    }

    private fun updateRightView() {
        classifyData?.let { data ->
            val index = tabAdapter.index
            val keys = data.keys
            // Tab position indexes straight into keys. For example, with keys ["A","B","C"] and
            // index 3 the check fails and the pane is cleared below.
            if (keys != null && keys.size > index && index >= 0) {
                val key = keys[index]
                val map = data.map
                if (map != null) {
                    val itemAdapter = ClassificationItemAdapter(map[key], null)
                    // Analytics gets a 1-based tab number, so index 0 is reported as 1.
                    itemAdapter.setOnItemClickListener { url, title, position, text ->
                        EdxAnalytics.trackCourseClassification(key, index + 1, title, position, text, url)
                        activity?.let { activity ->
                            presenter.goToSearchResult(activity, url, title, position, text, key)
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.right_rv).adapter = itemAdapter
                    // The early return keeps the filled adapter from being overwritten by the
                    // empty fallback below.
                    return
                }
            }
        }
        // Reached when there is no data yet, keys or map is null, or the index is out of range,
        // and it shows an empty item list.
        requireView().findViewById<RecyclerView>(R.id.right_rv).adapter = ClassificationItemAdapter(null, null)
    }

    override fun onTabClicked(position: Int) {
        updateRightView()
    }

    override fun showLoading() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun showFail() {
        // Any load error shows the state view's empty state.
        requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    override fun showData(data: ClassificationRecyclerData) {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showNormal()
        classifyData = data
        // Tabs are built from the same keys list that updateRightView indexes, so tab positions
        // line up with key positions.
        tabAdapter.list = ClassificationTabsBuilder.build(data.keys)
        updateRightView()
    }
}
