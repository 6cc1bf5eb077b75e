/*
 * Holds two pairs of observable UI state: a page State with its last error, and a Refresh end
 * signal with a no-more-data flag. Each setter assigns value directly, so it must be called on the
 * main thread.
 */
package com.huawei.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class StateViewModel: ViewModel() {

    var states = MutableLiveData(State.NORMAL)
    var error = MutableLiveData<Throwable>()

    var refresh = MutableLiveData(Refresh.NORMAL)
    var noMoreData = MutableLiveData<Boolean>()

    // 显示正在加载
    fun startLoading() {
        states.value = State.LOADING
    }

    // 显示内容为空
    fun setEmpty() {
        states.value = State.EMPTY
    }

    // 显示加载错误
    fun setError(t: Throwable) {
        // error is set before states, so an observer that reacts to ERROR can already read the
        // throwable.
        error.value = t
        states.value = State.ERROR
    }

    // 显示正常状态
    fun setNormal() {
        states.value = State.NORMAL
    }

    // 结束刷新
    fun endRefresh(noMoreData: Boolean) {
        this.noMoreData.value = noMoreData
        refresh.value = Refresh.END_REFRESH
    }

    // 结束加载
    fun endLoad(noMoreData: Boolean) {
        this.noMoreData.value = noMoreData
        refresh.value = Refresh.END_LOAD
    }

    enum class State {
        LOADING, NORMAL, EMPTY, ERROR
    }

    enum class Refresh {
        NORMAL, END_REFRESH, END_LOAD
    }
}
