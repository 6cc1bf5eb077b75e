/*
 * Contract pairing a video screen View, which starts local or HTTP playback and seeks to a saved
 * position, with a Presenter set up from a Bundle.
 */
package com.huawei.common.library.videoplayer.contract

import android.os.Bundle

interface BaseVideoContract {

  interface View {

    fun videoUrlEmpty()

    fun beforeDoPlay()

    fun startPlayLogic()

    fun startPlayLocale(url: String?, title: String?, downloadStatus: Int)

    fun autoSwitchLocalUrl()

    fun startPlayHttp(url: String?, title: String?)

    fun startSeekLastPosition(seekLast: Long)
  }

  interface Presenter {

    fun initData(bundle: Bundle?)
  }
}
