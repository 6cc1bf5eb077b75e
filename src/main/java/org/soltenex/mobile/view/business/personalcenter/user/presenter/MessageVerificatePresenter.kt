/*
 * Drives a code-verification screen. initData reads the field type and value from the Bundle and
 * passes them to the view, then loads the country code list into the bottom sheet. sendVerifyCode
 * and verifyCode call UserAPI with fieldType and parse the JSON body; a "failed" status is shown
 * to the user as a toast with its error_msg. A successful send starts a 60-second countdown that
 * locks resending. All four subscriptions are registered with addDisposableObserver.
 */
package org.soltenex.mobile.view.business.personalcenter.user.presenter

import android.content.Context
import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.user.UserAPI
import org.soltenex.mobile.view.business.personalcenter.user.contractor.MessageVerificateView
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil
import org.json.JSONObject

class MessageVerificatePresenter : BaseRxPresenter<MessageVerificateView>() {

    /**
     * Created on first use, so the API instance is not fetched until a code is sent or verified.
     */
    private val userApi: UserAPI by lazy { UserAPI.getInstance() }

    /**
     * Set from the Bundle in initData and passed to both API calls. It stays null if initData
     * received no Bundle.
     */
    var fieldType: String? = null

    var fieldValue: String? = null

    /**
     * Filled inside the Completable before emitter.onComplete(). It is read only in onComplete, so
     * the list is already set by then.
     */
    private var countryCodes: List<String>? = null

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // With a null Bundle the view gets no field values and the country codes are never loaded.
        bundle?.run {

            fieldType = getString("field_type")

            fieldValue = getString("field_value")

            mView.initFieldValue(fieldType, fieldValue)
            initCountryCodeList()
        }
    }

    private fun initCountryCodeList() {
        val context = BaseApplication.getApplication()
        Completable.create { emitter ->
            countryCodes = ReadJsonUtil.getCountryCodeList(context)
            emitter.onComplete()
        }.compose(RxTools.completableTransformer()).subscribe(object : SimpleCompletableObserver() {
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

    fun sendVerifyCode(address: String?, context: Context) {

        addDisposableObserver(userApi.sendVerifyCode(address, fieldType).subscribe({ responseBody: ResponseBody ->
            val resultJson = JSONObject(responseBody.string())
            // Any other status counts as sent, including a missing status, and starts the
            // countdown.
            if (resultJson.optString("status") == "failed") {
                val errorMsg = resultJson.optString("error_msg")
                ToastUtils.toastCenterShort(context, errorMsg)
            } else {
                countDownSMSCode()
            }
        }, {
            // A JSONObject parse error thrown in the success consumer is also routed here, so it
            // shows the same send_failed toast.
            ToastUtils.toastCenterShort(context, context.resources.getString(R.string.send_failed))
        }))

    }

    fun verifyCode(address: String?, code: String?,context: Context){
        addDisposableObserver(userApi.verifyCode(address, code, fieldType).subscribe(Consumer { responseBody: ResponseBody ->
            val resultJson = JSONObject(responseBody.string())
            // Same status check as sendVerifyCode; only a non-failed result reaches
            // verificateSuccess.
            if (resultJson.optString("status") == "failed") {
                val errorMsg = resultJson.optString("error_msg")
                ToastUtils.toastCenterShort(context, errorMsg)
            } else {
                mView.verificateSuccess()
            }
        }, Consumer {
            ToastUtils.toastCenterShort(context, context.getString(R.string.email_verificate_error))
        }))
    }

    private fun countDownSMSCode() {

        // interval emits 0, 1, 2… and take(61) keeps 0..60. map turns those into 60 down to 0, so
        // the view gets 60 twice (onSubscribe and the first tick) and then one less each second.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(61).map { 60 - it }.compose(RxTools.ioToMain()).subscribe(object : SimpleObserver<Long>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                // Disables resending at once, before the first tick arrives.
                mView.resendSMSCodeStatus(false, 60)
            }

            override fun onNext(t: Long) {
                super.onNext(t)
                mView.resendSMSCodeStatus(false, t.toInt())
            }

            override fun onComplete() {
                super.onComplete()
                // Runs after the value 0 has been shown, about 60 seconds after sending, and
                // re-enables resending.
                mView.resendSMSCodeStatus(true, 0)
            }
        })

    }
}
