/*
 * Single callback that lets a view ask its owner to fetch data again.
 */
package com.huawei.common.business.dashboard

interface OnDataRequestListener {
    fun onDataRequest()
}
