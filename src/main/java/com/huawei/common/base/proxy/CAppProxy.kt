package com.huawei.common.base.proxy

import android.app.Application
import com.tencent.mmkv.MMKV

object CAppProxy {

  lateinit var environment: ICEnvironment
  lateinit var mNetWorkProvider: INetWorkProvider
  private lateinit var icAppProxy: ICAppProxy

  /**
   * icAppProxy must be set before initMMKV runs, because initMMKV reads application through it.
   */
  fun setUp(appProxy: ICAppProxy, appEnvironment: ICEnvironment, netWorkProvider: INetWorkProvider) {
    this.icAppProxy = appProxy
    this.environment = appEnvironment
    mNetWorkProvider = netWorkProvider

    initMMKV()
  }

  /**
   * Does not set icAppProxy, so the other overload must already have run. Otherwise initMMKV
   * throws UninitializedPropertyAccessException.
   */
  fun setUp(appEnvironment: ICEnvironment, netWorkProvider: INetWorkProvider) {
    this.environment = appEnvironment
    mNetWorkProvider = netWorkProvider

    initMMKV()
  }

  val application: Application
    get() = icAppProxy.getAppApplication()

  val isRalmeRen: Boolean
    get() = icAppProxy.isRalmeRen

  private fun initMMKV() {
    MMKV.initialize(application)
  }
}
