/*
 * Loads the order list from OtherApi, filtered by an order type from the launch bundle and an
 * optional search key, and publishes it through results. On a search screen the first load is
 * skipped in initData and instead runs when searchKey is assigned, because its setter re-runs the
 * request. getTradeType checks an order's payment processor and reports the outcome through
 * tradeTypeWait before any pay page opens.
 */
package org.soltenex.mobile.view.business.personalcenter.order.model

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.huawei.common.base.CoroutineViewModel
import com.huawei.common.base.WaitLiveData
import com.ralmeren.constants.BaseRouter
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.data.others.Order

/**
 * 我的订单ViewModel
 */
class MyOrderViewModel : CoroutineViewModel() {
    private val otherApi by lazy { OtherApi.getInstance() }

    //订单列表
    var results = MutableLiveData<MutableList<Order>>()

    private var type: String? = null
    /**
     * When true, initData loads nothing and the first request comes from the searchKey setter.
     */
    private var isSearch: Boolean = false

    var searchKey: String? = null
        set(value) {
            // The field is stored before the request so the call reads the new key; assigning the
            // same value again still sends a new request.
            field = value
            requestOrders()
        }

    override fun initData(bundle: Bundle?) {
        bundle?.run {
            type = getString("order_type")
            isSearch = getBoolean("type_search", false)
            // A null bundle leaves the list unloaded.
            if (!isSearch) requestOrders()
        }
    }

    fun requestOrders() {
        if (TextUtils.equals(type, "all")) {
            // The reset is kept in the field, so every later request also passes null.
            type = null
        }
        startLoading()
        launch {
            val orderList = otherApi.getOrderList(type, searchKey = searchKey)
            // Each response replaces the whole list.
            results.value = orderList.toMutableList()
        }
    }

    val tradeTypeWait = WaitLiveData()

    fun getTradeType(number: String?, courseId: String?, context: Context) {
        tradeTypeWait.start()
        launchOnUITryCatch({
            val tradeType = otherApi.getTradeType(number.orEmpty())
            // Only the exact "huaweipay" value reports success and opens the H5 pay page; any
            // other value reports an error.
            if (tradeType.paymentProcessor == "huaweipay") {
                tradeTypeWait.success()
                BaseRouter.showH5Pay(context, courseId)
            } else {
                tradeTypeWait.error()
            }
        }, {
            // Any failure in the block is reported as no network.
            tradeTypeWait.noNetwork()
        })
    }

}
