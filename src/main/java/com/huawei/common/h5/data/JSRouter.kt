/*
 * Reads navigation parameters from a JSON object string into a JSRouter: a target url, a page name
 * and whether the current page should close. Keys missing from the JSON leave url and pageName
 * null and toClose false.
 */
package com.huawei.common.h5.data

import com.alibaba.fastjson.JSON

class JSRouter {
    var pageName: String? = null
    var url: String? = null
    var toClose: Boolean = false

    companion object {
        fun parseObject(params: String?): JSRouter? {
            return params?.let {
                val router = JSRouter()
                val json = JSON.parseObject(it)
                if (json.containsKey("url")) {
                    json.getString("url").let { url ->
                        router.url = url
                    }
                }
                if (json.containsKey("pageName")) {
                    json.getString("pageName").let { pageName ->
                        router.pageName = pageName
                    }
                }
                // The JSON key is "popViewController", and its value is stored under the name
                // toClose.
                if (json.containsKey("popViewController")) {
                    json.getBoolean("popViewController").let { pop ->
                        router.toClose = pop
                    }
                }
                router
            }
        }
    }
}
