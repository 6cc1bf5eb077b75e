/*
 * The result of a refresh: Success records whether more data remains, and Fail carries nothing.
 */
package com.huawei.common.widget.load

sealed class RefreshViewState {
    data class Success(val hasMore: Boolean) : RefreshViewState()
    object Fail : RefreshViewState()
}
