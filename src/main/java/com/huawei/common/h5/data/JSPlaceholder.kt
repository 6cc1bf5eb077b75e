/*
 * Parses a JSON object string into a JSPlaceholder that holds a visibility flag and hint text;
 * absent keys keep the defaults false and the empty string, and a null input gives null.
 */
package com.huawei.common.h5.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class JSPlaceholder: Serializable {
    var visibility: Boolean = false
    var hintText: String? = ""

    companion object {
        fun parseObject(params: String?): JSPlaceholder? {
            return params?.let {
                val json = JSON.parseObject(it)
                val placeholder = JSPlaceholder()
                if (json.containsKey("hintText")) {
                    json.getString("hintText").let { hintText ->
                        placeholder.hintText = hintText
                    }
                }
                // Only a "visibility" key in the JSON changes the flag; without it visibility
                // stays false.
                if (json.containsKey("visibility")) {
                    json.getBoolean("visibility").let { visibility ->
                        placeholder.visibility = visibility
                    }
                }
                placeholder
            }
        }
    }
}
