/*
 * Loads one order's detail, using the number from the launch bundle, into orderDetail, and cancels
 * orders, reporting progress through deleteWait. cancelOrder starts the wait state.
 * cancelOrderBlock marks success only after the api call returns, so a thrown error reaches the
 * error path instead.
 */
package org.soltenex.mobile.view.business.personalcenter.order.model

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.huawei.common.base.CoroutineViewModel
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.data.others.OrderDetail

/**
 * 订单详情ViewModel
 */
class OrderDetailViewModel : CoroutineViewModel() {
    private val otherApi by lazy { OtherApi.getInstance() }

    val orderDetail = MutableLiveData<OrderDetail>()

    private var orderNumber: String? = null

    override fun initData(bundle: Bundle?) {
        bundle?.run {
            orderNumber = getString("order_number")
            // A null bundle loads nothing; a missing key still requests, with an empty number.
            requestData()
        }
    }

    fun requestData() {
        launch {
            startLoading()
            val orders = otherApi.getOrderDetail(orderNumber ?: "")
            orderDetail.value = orders
        }
    }

    /**
     * The parameter shadows the field, so the order cancelled is the one passed in, not
     * necessarily the one shown.
     */
    fun cancelOrder(orderNumber: String) {
        deleteWait.start()
        launchOnUITryCatch({
            cancelOrderBlock(orderNumber)
        }, {
            deleteWait.error()
        })
    }

    /**
     * 取消订单
     */
    private suspend fun cancelOrderBlock(orderNumber: String) {
        otherApi.cancelOrder(orderNumber)
        // Reached only if the cancel call did not throw.
        deleteWait.success()
    }
}
