/*
 * Callbacks a course web view page needs: load a URL, show errors and toasts, and show PDF
 * download state.
 */
package com.ralmeren.mcourse.views.unit.contractor

import com.huawei.common.base.mvp.BaseContract

interface ICourseWebview : BaseContract.IView {
    fun showLoadErrorMessage()

    fun doLoadUrl(forceLoad: Boolean, url: String)

    fun updateDownloadState(state: Int)

    fun setPdfSetting()

    fun showToast()

    fun showDownloadSuccess()
}
