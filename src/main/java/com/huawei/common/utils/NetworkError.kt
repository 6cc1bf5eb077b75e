/*
 * IOException whose message defaults to "No connection" when none is given.
 */
package com.huawei.common.utils

import java.io.IOException

data class NetworkError(val msg: String = "No connection") : IOException(msg)
