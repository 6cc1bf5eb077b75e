/*
 * A LiveData of Loading that starts at NORMAL, with one method per constant that sets the value
 * directly, so each method must be called on the main thread.
 */
package com.huawei.common.base

import androidx.lifecycle.MutableLiveData

class WaitLiveData: MutableLiveData<WaitLiveData.Loading?>(Loading.NORMAL) {

    fun normal() {
        value = Loading.NORMAL
    }

    fun start() {
        value = Loading.START
    }

    fun success() {
        value = Loading.SUCCESS
    }

    fun error() {
        value = Loading.ERROR
    }

    fun noNetwork() {
        value = Loading.ERROR_NETWORK
    }

    fun empty() {
        value = Loading.EMPTY
    }

    enum class Loading {
        NORMAL, START, ERROR_NETWORK, ERROR, SUCCESS, EMPTY
    }
}
