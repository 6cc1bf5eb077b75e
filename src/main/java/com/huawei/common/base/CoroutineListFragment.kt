/*
 * A base Fragment that inflates a subclass layout and connects a pull-to-refresh and load-more
 * layout plus a retry state view to a lazily built list view model. It then mirrors that model's
 * LiveData back into the UI. onViewCreated fixes the order: find the views, attach the listeners,
 * register the observers, and finally trigger the first load with the loading state shown. Refresh
 * reloads page one, load-more asks for the next page, and retry reloads page one with the loading
 * state. One wait dialog is kept for deletes: it is shown on START, dismissed on any other value
 * or null, and released in onDestroyView.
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
import androidx.lifecycle.MutableLiveData

import com.huawei.common.utils.endRefreshOrLoad
import com.huawei.common.utils.valueTrue
import com.huawei.common.utils.setViewWithStateViewModel
import com.huawei.common.utils.ViewUtil
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.load.DialogFactory
import com.huawei.common.widget.load.SimpleStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

abstract class CoroutineListFragment<T : CoroutineListViewModel<*>> : Fragment() {

    protected var refreshLayout: SmartRefreshLayout? = null
    protected var stateView: SimpleStateView? = null
    /**
     * Built by initViewModel on first access; the listener lambdas only capture it, so
     * setUpViewModel is the first step that actually creates it.
     */
    protected val viewModel: T by lazy { this.initViewModel() }
    private var dialog: Dialog? = null
    /**
     * Set only when the attached context is an Activity and null otherwise; it is passed to the
     * dialog factory and to the foreground check.
     */
    protected var mContext: Activity? = null
    abstract fun getLayoutResId(): Int
    abstract fun initViewModel(): T

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mContext = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListeners needs the views found here, and initData runs last so the observers are
        // registered before the first load emits anything.
        initViews(view)
        initListeners()
        setUpViewModel()
        initData()
    }

    open fun initViews(view: View) {
        // Both ids must exist in the layout; if they are missing, the fields stay null and every
        // safe call on them is skipped.
        refreshLayout = view.findViewById(R.id.refresh_layout)
        stateView = view.findViewById(R.id.state_view)
    }

    open fun initListeners() {
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setEnableLoadMore(true)
        val listener = object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Loads the next page without the loading state, so the layout's own footer is the
                // only progress feedback.
                viewModel.loadList(false, false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.loadList(true, false)
            }

        }
        refreshLayout?.setOnRefreshLoadMoreListener(listener)
        stateView?.setOnRetryListener {
            // A retry reloads page one and shows the loading state again, unlike a
            // pull-to-refresh.
            viewModel.loadList(true, true)
        }
    }

    open fun setUpViewModel() {
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not stack duplicate callbacks.
        viewModel.refresh.observe(viewLifecycleOwner) { refresh ->
            refreshLayout.endRefreshOrLoad(refresh, viewModel.noMoreData.value.valueTrue())
        }
        viewModel.states.observe(viewLifecycleOwner) {
            setStateView(it, viewModel.error)
        }
        // A null value or any value other than START or ERROR is treated as finished and only
        // closes the dialog.
        viewModel.deleteWait.observe(viewLifecycleOwner) { it ->
            if (it != null) {
                when (it) {
                    WaitLiveData.Loading.START -> {
                        showWaitDialog()
                    }
                    WaitLiveData.Loading.ERROR -> {
                        ToastUtils.toastCenterShort(context, getString(R.string.delete_failed))
                        dismissWaitDialog()
                    }
                    else -> {
                        dismissWaitDialog()
                    }
                }
            } else {
                dismissWaitDialog()
            }
        }
    }

    open fun initData() {
        // Arguments are handed over before the first load so that page one can use them.
        viewModel.initData(arguments)
        viewModel.loadList(true, true)
    }

    /**
     * show loading、empty、error layout by state
     */
    fun setStateView(state: StateViewModel.State, error: MutableLiveData<Throwable>) {
        stateView.setViewWithStateViewModel(state, error.value)
    }

    fun showWaitDialog() {
        // The first call creates the dialog and shows it only if the host activity is not
        // finishing and the app is in the foreground; later calls re-show the same instance only
        // when it is hidden and the app is in the foreground.
        if (dialog == null) {
            dialog = DialogFactory.showNewBaseWaitDialog(this.mContext)
            if (activity != null && !activity!!.isFinishing) {
                if (ViewUtil.isAppOnForeground(this.mContext)) {
                    dialog?.show()
                }
            }
        } else {
            if (dialog?.isShowing == false) {
                if (ViewUtil.isAppOnForeground(this.mContext)) {
                    dialog?.show()
                }
            }
        }
    }

    override fun onDestroyView() {
        dismissWaitDialog()
        // Clearing the field makes the next showWaitDialog after the view is recreated build a new
        // dialog.
        dialog = null
        super.onDestroyView()
    }

    fun dismissWaitDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }
}
