/*
 * Turns a JSON message string into a JSResponse whose fields hold the handler, action, parameters
 * and callback details. The object is Serializable, so it can be passed between components.
 */
package com.huawei.common.h5

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.huawei.common.utils.valueFalse
import java.io.Serializable

class JSResponse : Serializable {
    companion object {
        private const val HANDLER = "handler"
        private const val ACTION = "action"
        private const val PARAMETERS = "parameters"

        private const val CALLBACK_ID = "callbackId"
        private const val CALLBACK_FUNCTION = "callbackFunction"
        private const val CALLBACK_MULTIPLE = "isMultipleCallback"
        /**
         * A null message returns null. A malformed one makes fastjson throw rather than return
         * null. Any missing key leaves the matching field null.
         */
        fun parseJsResponse(msg: String?): JSResponse? {
            if (msg != null) {
                val response = JSResponse()
                val map = JSON.parseObject(msg)
                response.handler = map.getString(HANDLER)
                response.action = map.getString(ACTION)
                response.parameters = map.getJSONObject(PARAMETERS)
                response.callbackId = map.getString(CALLBACK_ID)
                response.callbackFunction = map.getString(CALLBACK_FUNCTION)
                // If the key is absent, getBoolean gives null and the safe call keeps it null,
                // which replaces the false default.
                response.callbackMultiple = map.getBoolean(CALLBACK_MULTIPLE)?.valueFalse()
                return response
            }
            return null
        }
    }

    var handler: String? = null
    var action: String? = null
    var callbackId: String? = null
    var callbackFunction: String? = null
    var parameters: JSONObject? = null
    /**
     * This false default applies only to instances built directly, not to parsed ones.
     */
    var callbackMultiple: Boolean? = false
}
