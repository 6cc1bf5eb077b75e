/*
 * Declares the callbacks a SPOC introduction screen implements: the start, success and error of
 * detail loading, collect status with add and cancel results, enrollment progress, the name and
 * cover setters, the evaluation tab, the empty class state and the offline state.
 */
package org.soltenex.mobile.view.business.spoc.introduce.contractor

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.CourseIntroducelInfo

interface ISpocIntroduceView: BaseContract.IView {
    fun showSpocDetailBegin()
    fun showSpocSuccess(courseIntroduceInfo: CourseIntroducelInfo)
    fun showSpocDetailError(throwable: Throwable)
    fun refreshCollectStatus(hasCollect: Boolean)
    fun cancelCollectSuccess()
    fun cancelCollectFaild()
    fun addCollectSuccess()
    fun addCollectFaild()
    fun setTabSelectEvaluation()
    fun setSpocName(courseName: String?)
    fun setSpocCover(selectedImage: String?)
    fun setEmptyClazz()
    fun showEnrollBegin()
    fun showEnrollSuccessful()
    fun showEnrollFailed()
    fun refreshButtonStatus()
    fun showOffline()
}
