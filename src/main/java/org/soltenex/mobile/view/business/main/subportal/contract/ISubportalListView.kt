/*
 * Declares the view callback through which the subportal list presenter delivers its parsed
 * entries.
 */
package org.soltenex.mobile.view.business.main.subportal.contract

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.subportal.SubportalList

interface ISubportalListView: BaseContract.IView {
    fun loadDataList(dataList: List<SubportalList>?)
}
