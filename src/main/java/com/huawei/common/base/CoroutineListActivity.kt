/*
 * The activity form of the list screen, driven by a CoroutineListViewModel. onCreate lets bindView
 * set the content, then finds the views, wires refresh, load-more and retry to vm.loadList, and
 * observes states and refresh. Only then does it pass the intent extras to vm.initData. This class
 * calls loadList only from listeners, so the first load has to come from the view model. Observers
 * are bound to the activity's lifecycle.
 */
package com.huawei.common.base

import android.os.Bundle
import androidx.lifecycle.Observer
import com.huawei.common.utils.endRefreshOrLoad
import com.huawei.common.utils.setViewWithStateViewModel
import com.huawei.common.utils.valueTrue
import com.huawei.common.widget.load.SimpleStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class CoroutineListActivity<VM : CoroutineListViewModel<*>> : AllBaseActivity() {

    protected var refreshLayout: SmartRefreshLayout? = null
    protected var stateView: SimpleStateView? = null

    abstract fun setViewModel(): VM
    abstract fun bindView()
    val vm: VM by lazy { setViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindView must set the content view before setViews looks up ids.
        bindView()
        setViews()
        setListeners()
        setUpViewModel()
        vm.apply {
            initData(intent.extras)
        }
    }

    open fun setViews() {
        refreshLayout = findViewById(R.id.refresh_layout)
        stateView = findViewById(R.id.state_view)
        refreshLayout?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
        }
    }

    open fun setListeners() {
        refreshLayout?.apply {
            setOnRefreshListener {
                // The full loading state is shown only while no rows have loaded yet.
                vm.loadList(true, vm.results.value.isNullOrEmpty())
            }
            setOnLoadMoreListener {
                vm.loadList(false, false)
            }
        }
        stateView?.apply {
            setOnRetryListener {
                vm.loadList(true, vm.results.value.isNullOrEmpty())
            }
        }
    }

    open fun setUpViewModel() {
        vm.apply {
            // Observers are registered before initData, so state changes made during setup reach
            // the views.
            states.observe(this@CoroutineListActivity, Observer { setStateView(it) })
            refresh.observe(this@CoroutineListActivity, Observer { setRefreshView(it) })
        }
    }

    open fun setStateView(state: StateViewModel.State) {
        // The error is read at the time the state changes, so it should be set before the error
        // state is posted.
        stateView?.setViewWithStateViewModel(state, vm.error.value)
    }

    open fun setRefreshView(refresh: StateViewModel.Refresh) {
        refreshLayout
                ?.endRefreshOrLoad(refresh, vm.noMoreData.value.valueTrue())
    }
}
