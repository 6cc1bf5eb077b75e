/*
 * View contract for the order detail screen, which is handed a possibly null order detail to show.
 */
package org.soltenex.mobile.view.business.personalcenter.order.contractor

import com.huawei.common.base.mvp.BaseContract
import org.soltenex.mobile.model.data.others.OrderDetail

interface IOrderDetail : BaseContract.IView {

    fun showOrderDetail(orderDetail : OrderDetail?)
}
