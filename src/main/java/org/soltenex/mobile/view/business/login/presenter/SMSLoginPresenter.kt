/*
 * Drives the SMS login screen: initData reads the "request_url" bundle extra, loads the country
 * code list for the view's bottom sheet, and subscribes to the RxBus close event. verifyMobile
 * asks the server for the phone number's status code and routes the view to a dialog, a toast or
 * sending a code. senSMSCode requests the SMS code and reports success or the error text. Each
 * subscription is registered through addDisposableObserver, and all view updates go through mView.
 */
package org.soltenex.mobile.view.business.login.presenter

import android.app.Application
import android.os.Bundle
import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.other.NumberHelper
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.model.api.authentication.LoginAPI
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.contract.ISMSLoginView
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil

class SMSLoginPresenter : BaseRxPresenter<ISMSLoginView>() {
    private val loginAPI: LoginAPI by lazy { LoginAPI.getInstance() }
    private val mContext: Application = BaseApplication.getApplication()
    var countryCodes: List<String>? = null
    var requestUrl: String? = null

    /**
     * requestUrl ends up null when the bundle is null or lacks the key, and the two loads start in
     * this order on every init.
     */
    override fun initData(bundle: Bundle?) {
        requestUrl = bundle?.getString("request_url")

        getCountryCode()
        observeRxBusEvent()
    }

    fun verifyMobile(phoneNumber: String, countryCode: String) {
        loginAPI.verifyMobile(countryCode, phoneNumber)
            .subscribe(object : SimpleObserver<Int>() {
                // The wait dialog shown here is dismissed by onError, but not by this observer's
                // onNext; senSMSCode's onNext is where the dismiss call appears.
                override fun onSubscribe(d: Disposable) {
                    addDisposableObserver(d)
                    mView.showWaitDialog()
                }

                override fun onNext(t: Int) {
                    super.onNext(t)
                    // Status 0 opens a not-registered dialog, 1 and 2 both go to sendSMSCode, and
                    // 3 and 4 show distinct toasts. Any other value, for example 7, falls through
                    // to the invalid-number toast.
                    when (t) {
                        0 -> mView.sendSMSDialog(
                            0,
                            mContext.getString(R.string.not_registed)
                        )
                        1 -> mView.sendSMSCode(
                            phoneNumber,
                            countryCode
                        )
                        2 -> mView.sendSMSCode(
                            phoneNumber,
                            countryCode
                        )
                        3 -> mView.sendSMSToast(
                            mContext.getString(
                                R.string.multi_account
                            )
                        )
                        4 -> mView.sendSMSToast(
                            mContext.getString(
                                R.string.not_verified
                            )
                        )
                        else -> mView.sendSMSToast(mContext.getString(R.string.phone_number_invalide))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView.dismissWaitDialog()
                }
            })
    }

    fun senSMSCode(phoneNumber: String, countryCode: String) {
        loginAPI.sendSMSCode(countryCode, phoneNumber)
            .subscribe(object : SimpleObserver<String>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                // The reply is parsed to an int. A value of -1 shows the raw reply text itself as
                // the toast, 0 reports success, and any other number makes no view call beyond
                // dismissing the dialog.
                override fun onNext(t: String) {
                    super.onNext(t)
                    mView.dismissWaitDialog()
                    val parseInt: Int = NumberHelper.parseInt(t)
                    if (parseInt == -1) {
                        mView.sendSMSToast(t)
                    } else if (parseInt == 0) {
                        mView.sendSMSCodeSuccess()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // 获取验证码失败
                    mView.sendSMSToast(mContext.getString(R.string.get_smscode_failed))
                }
            })
    }

    /**
     * 获取国家码列表
     */
    private fun getCountryCode() {
        // countryCodes is assigned inside the emitter before onComplete fires, so initBottomSheet
        // reads the freshly loaded list. If the read throws, onComplete never runs and the sheet
        // is never initialised.
        Completable.create { emitter ->
            countryCodes  = ReadJsonUtil.getCountryCodeList(mContext)
            emitter.onComplete()
        }.compose(RxTools.completableTransformer())
            .subscribe(object : SimpleCompletableObserver() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    addDisposableObserver(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    mView.initBottomSheet(countryCodes)
                }
            })
    }

    /**
     * 订阅事件
     */
    private fun observeRxBusEvent() {
        addDisposableObserver(RxBus.getInstance().toObserverable()
            .subscribe { event ->
                if (event.code == ActionType.RXUBS_CLOSE_LOGIN_ACTIVITY) {
                    mView.closeLoginActivity()
                }
            })
    }
}
