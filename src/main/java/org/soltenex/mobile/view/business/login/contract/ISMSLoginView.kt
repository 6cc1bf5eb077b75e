/*
 * Declares the calls an SMS login screen receives: closing itself, the country-code picker,
 * sending a code and reporting the result by dialog or toast, and a wait dialog.
 */
package org.soltenex.mobile.view.business.login.contract

import com.huawei.common.base.mvp.BaseContract

interface ISMSLoginView : BaseContract.IView {

    fun closeLoginActivity()

    fun sendSMSDialog(code: Int, msg: String)

    fun initBottomSheet(countryCodes: List<String>?)

    fun sendSMSCode(phoneNumber: String, countryCode: String)

    fun sendSMSCodeSuccess()

    fun showWaitDialog()

    fun dismissWaitDialog()

    fun sendSMSToast(mssage: String?)
}
