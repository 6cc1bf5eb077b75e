/*
 * View contract for the order list screen: it is handed loaded orders and closes its wait dialog.
 */
package org.soltenex.mobile.view.business.personalcenter.order.contractor

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.others.Order

interface IMyOrder : BaseContract.IView {

    fun showOrderList(orderList : List<Order>)

    fun dismissWaitDialog()
}
