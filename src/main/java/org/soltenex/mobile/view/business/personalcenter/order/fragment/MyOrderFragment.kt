/*
 * Shows the user's order list and lets them act on each order. onViewCreated sets up the list,
 * attaches the click listeners, hands the arguments bundle built by newInstance to the view model,
 * and then observes three view model LiveData streams: the page state, the order list and the
 * trade-type wait status. Tapping an order's operate button opens the evaluation page or asks the
 * view model for a trade type, depending on the order's state. Tapping the row opens an H5 detail
 * page. A pay-success event on RxBus reloads the orders.
 */
package org.soltenex.mobile.view.business.personalcenter.order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.WaitLiveData
import com.huawei.common.utils.setViewWithStateViewModel
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_my_order.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.Order
import org.soltenex.mobile.model.data.others.isComplete
import org.soltenex.mobile.model.data.others.isPaid
import org.soltenex.mobile.model.data.others.isWaitPay
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.personalcenter.order.adapter.MyOrderAdapter
import org.soltenex.mobile.view.business.personalcenter.order.model.MyOrderViewModel

/**
 * 我的订单Fragment
 */
class MyOrderFragment : BaseFragment() {

    /**
     * Holds the RxBus subscription. onDestroyView clears it and initViews adds a new one, so each
     * recreated view has one subscription.
     */
    private val mCompositeDisposable = CompositeDisposable()

    private val mAdapter by lazy {
        MyOrderAdapter()
    }
    /**
     * viewModels() scopes the view model to the fragment, so it survives view recreation.
     * Observers use viewLifecycleOwner so they are removed together with the view.
     */
    private val viewModel: MyOrderViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_my_order,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initData()
        setupViewModel()
    }

    private fun initData(){
        viewModel.initData(arguments)
    }

    private fun setupViewModel() {
        viewModel.states.observe(viewLifecycleOwner, Observer {
            // The state view is drawn from the new state plus whatever error value the view model
            // holds at that moment.
            state_view.setViewWithStateViewModel(it, viewModel.error.value)
        })
        viewModel.results.observe(viewLifecycleOwner, Observer { result ->
            showOrderList(result)
        })
        // START shows the wait dialog. ERROR and ERROR_NETWORK each show their own toast and then
        // close the dialog. Any other value only closes the dialog.
        viewModel.tradeTypeWait.observe(
            viewLifecycleOwner,
            Observer { err ->
                when (err) {
                    WaitLiveData.Loading.START -> showWaitDialog()
                    WaitLiveData.Loading.ERROR -> {
                        ToastUtils.toastCenterShort(context, getString(R.string.buy_pc_only))
                        dismissWaitDialog()
                    }
                    WaitLiveData.Loading.ERROR_NETWORK -> {
                        ToastUtils.toastCenterShort(context, getString(R.string.error_unknown))
                        dismissWaitDialog()
                    }
                    else -> dismissWaitDialog()
                }
            })
    }

    private fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.adapter = mAdapter
        // Pull-to-refresh and load-more are both off, so the list reloads only through the retry
        // listener or a pay-success event.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
        observeRxBusEvent()
    }

    private fun initListeners() {
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_operate -> {
                    val item = mAdapter.getItem(position)
                    // A complete or paid order opens the evaluation page. An order waiting for
                    // payment asks for a trade type. A null item or any other state does nothing.
                    if ((item != null && item.isComplete()) || (item != null && item.isPaid())) {
                        BaseRouter.showClassEvaluation(
                            mContext, item.courseId, item.title,
                            true, item.levelType
                        )
                    } else if (item != null && item.isWaitPay()) {
                        // The result of this request comes back through tradeTypeWait, which
                        // drives the dialog and toasts set up in setupViewModel.
                        viewModel.getTradeType(item.number, item.courseId, mContext)
                    }
                }
                else -> {
                }
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // The detail URL is the API host plus the path and the order number, for example host
            // + "/m/order/detail?id=" + number.
            val url = Config.getInstance().apiHostURL + "/m/order/detail?id=" + item?.number
            Router.showSimpleH5Url(mContext, url, getString(R.string.order_detail))
        }

        state_view.setOnRetryListener { viewModel.requestOrders() }
    }

    private fun showOrderList(orderList: MutableList<Order>) {
        state_view.showNormal()
        // On an empty list the empty view is shown and the adapter keeps its previous items.
        if (orderList.isEmpty()) {
            state_view.showEmpty()
        } else {
            mAdapter.setNewData(orderList)
        }
    }

    private fun observeRxBusEvent() {
        mCompositeDisposable.add(
            RxBus.getInstance().toObserverable()
                .subscribe { event ->
                    when (event.getCode()) {
                        // Only the pay-success code is handled; it reloads orders so a newly paid
                        // order shows its new state.
                        ActionType.RXBUS_EVENT_PAY_SUCCESS -> {
                            viewModel.requestOrders()
                        }
                        else -> {
                        }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() removes the subscription but leaves the composite usable for the next view's
        // subscription.
        mCompositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bus subscription is released with the view and subscribed again when it is recreated.
        mCompositeDisposable.dispose()
        mCompositeDisposable.clear()
    }

    fun setSearchKeyWord(keyWord: String){
        // Only stores the keyword; no request is made here.
        viewModel.searchKey = keyWord
    }

    companion object {
        const val TAG = "MyOrderFragment"

        /**
         * Stores type under "order_type" and isSearch under "type_search"; isSearch defaults to
         * false.
         */
        fun newInstance(type: String, isSearch: Boolean = false) =
            MyOrderFragment().apply {
                val bundle = Bundle()
                bundle.putString("order_type", type)
                bundle.putBoolean("type_search", isSearch)
                arguments = bundle
            }
    }


}
