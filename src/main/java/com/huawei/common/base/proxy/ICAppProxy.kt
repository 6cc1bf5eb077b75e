package com.huawei.common.base.proxy

import android.app.Application

/**
 * Supplied by the host app. isRalmeRen switches CUtils video loading to direct HTTP with cookie
 * headers.
 */
interface ICAppProxy {
    val isRalmeRen: Boolean
    val appApplication: Application?
}
