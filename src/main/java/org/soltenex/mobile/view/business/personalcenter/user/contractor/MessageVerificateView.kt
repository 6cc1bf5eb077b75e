/*
 * Callbacks the verification presenter drives: showing the field under verification, filling
 * country codes, switching the resend countdown state and reporting success.
 */
package org.soltenex.mobile.view.business.personalcenter.user.contractor

import com.huawei.common.base.mvp.BaseContract

interface MessageVerificateView: BaseContract.IView{

    fun initFieldValue(fieldType: String?, fieldValue: String?)

    fun initBottomSheet(list: List<String>?)

    fun resendSMSCodeStatus(resetStatus: Boolean, countDownTime: Int)

    fun verificateSuccess()

}
