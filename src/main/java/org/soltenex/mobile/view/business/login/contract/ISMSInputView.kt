/*
 * Declares the calls an SMS code entry screen receives: WebView and phone setup, login results, a
 * wait dialog, resend-button state, and showing a new registration page.
 */
package org.soltenex.mobile.view.business.login.contract

import com.huawei.common.base.mvp.BaseContract

interface ISMSInputView : BaseContract.IView {
    fun initWebView()

    fun initPhoneNumber(number: String?)

    fun onReceivedError()

    fun resetLoginState()

    fun showLoginFailMessage()


    fun goToHomePage()

    fun showWaitDialog()

    fun dismissWaitDialog()

    fun resendSMSCodeStatus(isHighLight: Boolean, num: Int)

    fun showNewRegister(url: String?)
}
