/*
 * The states a loading view can show; Error carries the Throwable that caused it.
 */
package com.huawei.common.widget.load

sealed class LoadViewState {
    object Normal : LoadViewState()
    object Loading : LoadViewState()
    object Empty : LoadViewState()
    data class Error(val e: Throwable) : LoadViewState()
}
