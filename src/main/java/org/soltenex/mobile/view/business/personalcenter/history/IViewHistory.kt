/*
 * Callbacks through which a presenter delivers loaded or post-delete study records, toggles a wait
 * dialog and reports a failed open.
 */
package org.soltenex.mobile.view.business.personalcenter.history

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.module.db.entitity.LastStudy

interface IViewHistory : BaseContract.IView {

    fun getStudyRecordsSuccess(studyRecords: List<LastStudy>)

    fun refreshAfterDelete(studyRecords: List<LastStudy>)

    fun dismissWaitDialog()

    fun showWaitDialog()

    fun goToHistoryFailed()
}
