/*
 * Runs a paged list screen. It inflates the subclass layout, finds the refresh layout and state
 * view, and wires pull-to-refresh, load-more and retry to viewModel.loadList. It then mirrors the
 * view model's refresh, states and deleteWait LiveData onto those views and a wait dialog.
 * onViewCreated fixes the order: views are looked up before listeners and observers use them, and
 * observers are registered before initData starts the first load. The dialog reference is dropped
 * in onDestroyView, so a new view builds a fresh one.
 */
package com.huawei.common.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.huawei.common.utils.ViewUtil
import com.huawei.common.utils.endRefreshOrLoad
import com.huawei.common.utils.setViewWithStateViewModel
import com.huawei.common.utils.valueTrue
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.load.DialogFactory
import com.huawei.common.widget.load.SimpleStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseListFragment<T : BaseListViewModel<*>> : Fragment() {

    protected var mContext: Activity? = null
    private var dialog: Dialog? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var stateView: SimpleStateView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            this.mContext = context
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutResId(), container, false)

    abstract fun getLayoutResId(): Int

    abstract fun initViewModel(): T

    /**
     * Built by initViewModel on first read and kept for this fragment instance, so paging state
     * survives view recreation.
     */
    val viewModel: T by lazy { initViewModel() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initListeners()
        setUpViewModel()
        initData()
    }

    open fun initViews(view: View) {
        // Either id may be missing from the layout; findViewById then gives null, and every later
        // use goes through a safe call.
        refreshLayout = view.findViewById(R.id.refresh_layout)
        stateView = view.findViewById(R.id.state_view)
    }

    open fun initListeners() {
        refreshLayout?.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(it: RefreshLayout) {
                    // A refresh asks for the first page without the full-screen loading state.
                    viewModel.loadList(true, false)
                }

                override fun onLoadMore(it: RefreshLayout) {
                    // Load-more asks for the page after the last one that loaded.
                    viewModel.loadList(false, false)
                }
            })
        }

        stateView?.apply {
            setOnRetryListener {
                // Retry reloads the first page and shows the loading state.
                viewModel.loadList(true, true)
            }
        }
    }

    open fun setUpViewModel() {
        viewModel.run {
            // These observers are bound to viewLifecycleOwner, so they are removed with the view
            // and not doubled when it is recreated.
            refresh.observe(this@BaseListFragment.viewLifecycleOwner, Observer { it ->
                refreshLayout.endRefreshOrLoad(it, noMoreData.value.valueTrue())
            })
            states.observe(this@BaseListFragment.viewLifecycleOwner, Observer { it ->
                stateView.setViewWithStateViewModel(it, error.value, getEmptyRes())
            })
            // START shows the wait dialog, ERROR toasts a delete failure and hides it, and any
            // other value just hides it.
            deleteWait.observe(this@BaseListFragment.viewLifecycleOwner, Observer {
                when (it) {
                    WaitLiveData.Loading.START -> showWaitDialog()
                    WaitLiveData.Loading.ERROR -> {
                        ToastUtils.toastCenterShort(context, getString(R.string.delete_failed))
                        dismissWaitDialog()
                    }
                    else -> dismissWaitDialog()
                }
            })
        }
    }

    open fun initData() {
        viewModel.initData(arguments)
        // On a new view model curPage is 0, so this non-refresh call asks for page 0 + 1 = 1.
        viewModel.loadList(false, true)
    }

    fun showWaitDialog() {
        // The dialog is built once and reused; it is shown only while the activity is not
        // finishing and the app is in the foreground.
        if (dialog == null) {
            dialog = DialogFactory.showNewBaseWaitDialog(mContext)
            activity?.apply {
                if (!activity!!.isFinishing && ViewUtil.isAppOnForeground(mContext)) {
                    dialog?.show()
                }
            }
        } else if (dialog != null && dialog?.isShowing == false && ViewUtil.isAppOnForeground(mContext)) {
            // An existing dialog is shown again only if it is hidden and the app is in the
            // foreground.
            dialog?.show()
        }
    }

    override fun onDestroyView() {
        // Dismissing before dropping the reference keeps a showing dialog from outliving the view.
        dismissWaitDialog()
        dialog = null
        super.onDestroyView()
    }

    fun dismissWaitDialog() {
        if (dialog != null) {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Subclasses override this to change the empty-state text.
     */
    open fun getEmptyRes() = R.string.havenothingdata
}
