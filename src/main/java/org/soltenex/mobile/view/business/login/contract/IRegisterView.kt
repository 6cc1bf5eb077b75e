/*
 * Declares the calls a registration web screen receives: WebView setup, load results, login
 * outcomes, and navigation back or to the home page.
 */
package org.soltenex.mobile.view.business.login.contract

import com.huawei.common.base.mvp.BaseContract

interface IRegisterView : BaseContract.IView {

    fun initWebView()

    fun loadFinished()

    fun onReceivedError()

    fun resetLoginState()

    fun goBack()


    fun goToHomePage()

    fun showLoginFailMessage()
}
