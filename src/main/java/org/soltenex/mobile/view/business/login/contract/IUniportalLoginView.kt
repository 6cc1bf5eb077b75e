/*
 * Declares the calls a Uniportal login screen receives after an attempt: go home, show a failure
 * message, or finish.
 */
package org.soltenex.mobile.view.business.login.contract

import com.huawei.common.base.mvp.BaseContract

interface IUniportalLoginView : BaseContract.IView {


    fun goToHomePage()

    fun showLoginFail(msg: String?)

    fun finishActivity()
}
