/*
 * Callbacks driven by CertificatePresenter: list data, a paging toggle, and completed or failed
 * signals for the first load, refresh and load-more.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.others.CertificateData

interface ICertificateView : BaseContract.IView{
    fun setLoadMoreEnable(hasNext: Boolean)

    fun setResultData(certificateItems: MutableList<CertificateData>?)

    fun showLoadMoreCompleted()

    fun showLoadMoreFailed()

    fun showRefreshCompleted()

    fun showRefreshFailed()

    fun showLoadingCompleted()
}
