/*
 * Parses a JSON object string holding a "toast" message into a JSToast; a null string gives null,
 * and without the key the message stays the empty string.
 */
package com.huawei.common.h5.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class JSToast: Serializable {
    var toast: String = ""

    companion object {
        fun parseObject(params: String?): JSToast? {
            return params?.let {
                val json = JSON.parseObject(it)
                val jsToast = JSToast()
                if (json.containsKey("toast")) {
                    json.getString("toast").let { toast ->
                        jsToast.toast = toast
                    }
                }
                jsToast
            }
        }
    }
}
