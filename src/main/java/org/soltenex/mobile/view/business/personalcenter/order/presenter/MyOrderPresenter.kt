/*
 * Drives the order list screen: it loads orders from OtherApi, filtered by a type and a search
 * key, and cancels or deletes single orders. initData reads the type and a search flag from the
 * launch bundle. Later reloads come from setting searchKey or from retry. After a successful
 * cancel or delete it does not reload the list itself; it posts a list-refresh event on RxBus
 * instead.
 */
package org.soltenex.mobile.view.business.personalcenter.order.presenter

import android.os.Bundle
import android.util.Log
import com.huawei.common.base.mvp.BaseKtPresenter
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseApplication
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.view.business.personalcenter.order.contractor.IMyOrder

class MyOrderPresenter : BaseKtPresenter<IMyOrder>() {

    private val otherApi by lazy {
        OtherApi.getInstance()
    }
    /**
     * Order category from the bundle; requestOrders replaces the value "all" with null before each
     * request.
     */
    private var type : String? = null
    /**
     * When true, initData does not load, so the first request waits until searchKey is assigned.
     */
    private var isSearch = false

    // Changing the search key reloads the order list
    var searchKey : String? = null
        set(value) {
            field = value
            requestOrders()
        }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // With no bundle, type stays null and no load starts here.
        if (bundle != null) {
            type = bundle.getString("order_type")
            isSearch = bundle.getBoolean("type_search", false)
            if (!isSearch) {
                requestOrders()
            }
        }
    }

    fun requestOrders() {
        // "all" becomes null, so getOrderList gets no type. A null type stays null, because equals
        // on a null String? returns false.
        if (type.equals("all")) type = null
        mView.showLoading()
        // The fetched list goes straight to the view; no failure callback is given here, unlike in
        // cancelOrder and deleteOrder.
        launch {
            val resultData = otherApi.getOrderList(type, searchKey)
            mView.showOrderList(resultData)
        }
    }

    fun cancelOrder(orderNumber : String) {

        // Both branches dismiss the wait dialog, so it closes on success and on failure; only
        // success posts the refresh event.
        launchOnUITryCatch({
            otherApi.cancelOrder(orderNumber)
            mView.dismissWaitDialog()
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_ORDER_LIST))
        },{ _, throwable ->
            mView.dismissWaitDialog()
            Log.i("tiaoshi", "error:" + throwable.message)
            ToastUtils.toastShort(BaseApplication.getApplication(), R.string.cancel_order_failed)
        })
    }

    /**
     * Same flow as cancelOrder; only the API call and the failure message differ.
     */
    fun deleteOrder(orderNumber : String) {
        launchOnUITryCatch({
            otherApi.deleteOrder(orderNumber)
            mView.dismissWaitDialog()
            RxBus.getInstance().send(RxBus.Event(ActionType.RXBUS_EVENT_REFRESH_ORDER_LIST))
        }, { _, throwable ->
            mView.dismissWaitDialog()
            Log.i("tiaoshi", "error:" + throwable.message)
            ToastUtils.toastShort(BaseApplication.getApplication(), R.string.delete_order_failed)
        })
    }

    /**
     * Reloads with the current type and searchKey.
     */
    override fun retry() {
        requestOrders()
    }
}
