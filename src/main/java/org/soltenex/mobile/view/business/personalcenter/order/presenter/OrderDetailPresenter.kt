/*
 * Loads one order's detail for the detail screen. initData takes the order number from the launch
 * bundle, shows loading and starts the request. The result is stored in orderDetail and also
 * passed to the view. With no bundle, nothing is loaded.
 */
package org.soltenex.mobile.view.business.personalcenter.order.presenter

import android.os.Bundle
import com.huawei.common.base.mvp.BaseKtPresenter
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.data.others.OrderDetail
import org.soltenex.mobile.view.business.personalcenter.order.contractor.IOrderDetail

class OrderDetailPresenter : BaseKtPresenter<IOrderDetail>() {

    private val otherApi by lazy {
        OtherApi.getInstance()
    }
    private var orderNumber : String? = null
    /**
     * Holds the last fetched detail; it stays null until a request completes.
     */
    var orderDetail : OrderDetail? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        if (bundle != null) {
            mView.showLoading()
            orderNumber = bundle.getString("order_number")
            requestData()
        }
    }

    private fun requestData() {
        launch {
            // A missing order number is sent as an empty string rather than skipping the request.
            orderDetail = otherApi.getOrderDetail(orderNumber ?: "")
            mView.showOrderDetail(orderDetail)
        }
    }
}
