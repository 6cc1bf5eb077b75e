/*
 * Network clients from the host; CUtils uses getVideoOkHttpClient for cached remote video.
 */
package com.huawei.common.base.proxy

import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface INetWorkProvider {
    val okHttpClient: OkHttpClient
    val retrofit: Retrofit
    fun getVideoOkHttpClient(userCache: Boolean = false) : OkHttpClient?
}
