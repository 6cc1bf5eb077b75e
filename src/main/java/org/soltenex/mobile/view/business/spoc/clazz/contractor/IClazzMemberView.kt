/*
 * Callbacks a class member list screen receives: member data, completion or failure of loading,
 * refreshing and loading more, and whether another page exists.
 */
package org.soltenex.mobile.view.business.spoc.clazz.contractor

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.course.ClazzMember

interface IClazzMemberView : BaseContract.IView {
    fun setResultData(resultData: List<ClazzMember>?)

    fun showLoadingCompleted()

    fun showRefreshCompleted()

    fun showRefreshFailed()

    fun showLoadMoreCompleted()

    fun showLoadMoreFailed()

    fun setLoadMoreEnable(hasNext: Boolean)
}
