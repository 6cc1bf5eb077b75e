/*
 * Declares what the registration fragment must do when asked: set up email or phone sign-up, fill
 * the country-code picker, and show the resend-code button's state.
 */
package org.soltenex.mobile.view.business.login.contract

import com.huawei.common.base.mvp.BaseContract

interface IRegisterFragmentView : BaseContract.IView {
    /**
     * 初始化邮箱注册界面
     */
    fun initEmailRegister()

    /**
     * 初始化手机号注册页面
     */
    fun initPhoneRegister()

    /**
     * init国家区号筛选项
     */
    fun initBottomSheet(countryCodes: List<String>?)

    /**
     * @param isHighLight 控制验证码文案高亮、置灰
     */
    fun resendSMSCodeStatus(isHighLight: Boolean, num: Int)
}
