/*
 * Pages through certificates of one type, read from the bundle, via OtherApi and reports them to
 * ICertificateView. requestData funnels every load into loadData, and failures go to handleError.
 * refresh and loadMore set a flag and adjust mPageIndex before requesting. Both loadData and
 * handleError branch on those flags to choose view callbacks, and mCertificateResult holds all
 * pages loaded so far.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import android.os.Bundle

import com.huawei.common.base.mvp.BaseKtPresenter

import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.data.others.CertificateResult

/**
 * description： 证书展示Presenter；
 */
class CertificatePresenter : BaseKtPresenter<ICertificateView>() {
    private val otherApi by lazy { OtherApi.getInstance() }
    /**
     * Set only by initData when the bundle is non-null; it must be set before any request reads
     * it.
     */
    private lateinit var type: String
    /**
     * Pages start at 1; retry and refresh reset to it.
     */
    private var mPageIndex = 1

    /**
     * These flags pick the branch in loadData and handleError, and each branch clears its flag.
     */
    private var isLoadingMore = false
    private var isRefreshing = false

    private var mCertificateResult: CertificateResult? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        bundle?.apply {
            //证书类型
            type = getString("certificate_type") ?: ""
            requestData()
        }
    }

    private fun requestData() {
        launchOnUITryCatch({
            loadData()
        }, {
            handleError(it)
        })
    }

    suspend fun loadData() {
        // The full-page loader appears only on a first load or a retry, since refresh and
        // load-more have their own indicators.
        if (!isRefreshing && !isLoadingMore) mView.showLoading()
        val certificateResult = otherApi.getCerficateResult(type, mPageIndex)
        // Load-more accumulates pages. For example, 10 items plus a second page of 10 gives 20,
        // with haveNext taken from the newest page.
        if (isLoadingMore) {
            isLoadingMore = false
            mView.showLoadMoreCompleted()
            if (mCertificateResult == null) mCertificateResult = certificateResult else {
                mCertificateResult!!.paginators.haveNext = certificateResult.paginators.haveNext
                // An empty accumulated list is replaced by the new page rather than appended to.
                if (mCertificateResult!!.certificateDatas.isEmpty()) mCertificateResult!!.certificateDatas =
                    certificateResult.certificateDatas else mCertificateResult!!.certificateDatas.addAll(
                    certificateResult.certificateDatas
                )
            }
        } else if (isRefreshing) {
            isRefreshing = false
            mCertificateResult = certificateResult
            mView.showRefreshCompleted()
        } else {
            mCertificateResult = certificateResult
            mView.showLoadingCompleted()
        }
        // An empty accumulated list shows the empty state and disables paging. Otherwise the whole
        // accumulated list goes to the view.
        if (mCertificateResult != null) {
            if (mCertificateResult?.certificateDatas != null && mCertificateResult?.certificateDatas!!.isEmpty()) {
                mView.showEmpty()
                mView.setLoadMoreEnable(false)
            } else {
                mView.setResultData(mCertificateResult?.certificateDatas)
                val paginators = mCertificateResult?.paginators
                mView.setLoadMoreEnable(paginators != null && paginators.haveNext)
            }
        } else {
            mView.showEmpty()
            mView.setLoadMoreEnable(false)
        }
    }

    private fun handleError(throwable: Throwable?) {
        if (isLoadingMore) {
            // Undoes loadMore's increment, so after a failed page 2 the next loadMore asks for
            // page 2 again.
            mPageIndex--
            isLoadingMore = false
            mView.showLoadMoreFailed()
        } else if (isRefreshing) {
            isRefreshing = false
            mView.showRefreshFailed()
        } else mView.showError(throwable)
    }

    override fun retry() {
        resetPageIndex()
        requestData()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        requestData()
    }

    fun loadMore() {
        isLoadingMore = true
        mPageIndex++
        requestData()
    }

    private fun resetPageIndex() {
        mPageIndex = 1
    }
}
