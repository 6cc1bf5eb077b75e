/*
 * Presenter for the registration screen that picks the email or phone form from the start-up
 * bundle and loads country codes in the background for the view's bottom sheet. It also asks the
 * login API to send a verification code and, on success, drives a resend countdown. Subscriptions
 * go through addDisposableObserver. initData sets isEmailRegister, and registerSendVerify reads
 * it, so initData should run first.
 */
package org.soltenex.mobile.view.business.login.presenter

import android.content.Context
import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleCompletableObserver
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.base.BaseApplication
import com.ralmeren.model.api.authentication.LoginAPI

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.login.contract.IRegisterFragmentView
import org.soltenex.mobile.view.business.personalcenter.user.util.ReadJsonUtil
import org.json.JSONObject

class RegisterFragmentPresenter : BaseRxPresenter<IRegisterFragmentView>() {
  //是否为邮箱注册
  var isEmailRegister = false
  //国家电话号码
  private var countryCodes: List<String>? = null

  private val loginApi by lazy { LoginAPI.getInstance() }

  /**
   * With a null bundle, neither input layout nor the country code list is set up.
   */
  override fun initData(mIntent: Bundle?) {
    super.initData(mIntent)
    mIntent?.let {
      //初始化输入栏样式
      if (it.getString("register_type") == "register_email") {
        mView.initEmailRegister()
        isEmailRegister = true
      } else {
        mView.initPhoneRegister()
      }
      //初始化CountryCode数据
      initCountryCodeList()
    }
  }

  private fun initCountryCodeList() {
    val appContext = BaseApplication.getApplication()
    Completable
        .create({
          // The list is kept in the field and only passed to the view once the completable
          // completes.
          countryCodes = ReadJsonUtil.getCountryCodeList(appContext)
          it.onComplete()
        })
        .compose(RxTools.completableTransformer())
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


  fun registerSendVerify(address: String, registerCookie: String?, context: Context?) {
    addDisposableObserver(
        loginApi.registerSendVerify(address, registerCookie, isEmailRegister)
            .subscribe({
              val result = it.string()
              val json = JSONObject(result)
              // Only the status "failed" shows the server's error_msg. Any other or missing status
              // starts the countdown.
              if (json.optString("status") == "failed") {
                val errorMsg = json.optString("error_msg")
                ToastUtils.toastCenterShort(context, errorMsg)
              } else {
                countDownSMSCode()
              }
            }, {
              // RxJava's lambda subscriber also routes exceptions thrown in the success block,
              // such as invalid JSON, here.
              ToastUtils.toastCenterShort(context, BaseApplication.getApplication().getString(R.string.get_smscode_failed))
            })
    )
  }


  private fun countDownSMSCode() {
    // take(61) yields ticks 0 to 60, and the map turns them into 60 down to 0. Tick 0 shows 60,
    // and tick 60 shows 0.
    Observable.interval(0, 1, TimeUnit.SECONDS)
        .take(61)
        .map {
          60 - it
        }
        .compose(RxTools.ioToMain())
        .subscribe(object : SimpleObserver<Long>() {
          override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            addDisposableObserver(d)
            // Disables resend with 60 at once, before the first tick reaches the main thread.
            mView.resendSMSCodeStatus(false, 60)
          }

          override fun onNext(t: Long) {
            super.onNext(t)
            mView.resendSMSCodeStatus(false, t.toInt())
          }

          override fun onComplete() {
            super.onComplete()
            // Runs after all 61 ticks and enables resend again.
            mView.resendSMSCodeStatus(true, 0)
          }
        })
  }

}
