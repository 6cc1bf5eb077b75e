/*
 * A process-wide holder for the app proxy, environment and network provider. setUp must fill these
 * before anything reads them, and setUp then initialises MMKV with the proxied application.
 */
package com.huawei.common.base.proxy

import android.app.Application
import com.tencent.mmkv.MMKV

object CAppProxy {

  /**
   * A custom JVM getter name avoids a clash with the explicit getEnvironment() declared below, and
   * the same applies to the other renamed getters.
   */
  @get:JvmName("environmentProperty")
  lateinit var environment: ICEnvironment
  lateinit var mNetWorkProvider: INetWorkProvider
  private lateinit var icAppProxy: ICAppProxy

  fun setUp(appProxy: ICAppProxy, appEnvironment: ICEnvironment, netWorkProvider: INetWorkProvider) {
    this.icAppProxy = appProxy
    this.environment = appEnvironment
    mNetWorkProvider = netWorkProvider

    // Must run after icAppProxy is assigned, because initMMKV reads application through it.
    initMMKV()
  }

  /**
   * This overload does not set icAppProxy, so it needs an earlier three-argument setUp call;
   * otherwise initMMKV reads an uninitialised property and throws.
   */
  fun setUp(appEnvironment: ICEnvironment, netWorkProvider: INetWorkProvider) {
    this.environment = appEnvironment
    mNetWorkProvider = netWorkProvider

    initMMKV()
  }

  @get:JvmName("applicationProperty")
  val application: Application
    get() = icAppProxy.appApplication!!

  @get:JvmName("isRalmeRenProperty")
  val isRalmeRen: Boolean
    get() = icAppProxy.isRalmeRen

  fun getEnvironment(): ICEnvironment = environment

  fun getApplication(): Application = application

  fun isRalmeRen(): Boolean = isRalmeRen

  private fun initMMKV() {
    MMKV.initialize(application)
  }
}
