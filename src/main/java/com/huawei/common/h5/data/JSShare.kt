/*
 * Maps a JSON object string with share details (url, title, descr, thumbImage) onto a JSShare. A
 * null string gives null, and each field stays null unless its key appears in the JSON.
 */
package com.huawei.common.h5.data

import com.alibaba.fastjson.JSON
import java.io.Serializable

class JSShare: Serializable {
    var url: String? = null
    var title: String? = null
    var descr: String? = null
    var thumbImage: String? = null

    companion object {
        /**
         * The four keys are checked independently, so any subset may be present, and their order
         * in the JSON does not matter.
         */
        fun parseObject(params: String?): JSShare? {
            return params?.let {
                val json = JSON.parseObject(it)
                val share = JSShare()
                if (json.containsKey("url")) {
                    json.getString("url").let { url ->
                        share.url = url
                    }
                }
                if (json.containsKey("title")) {
                    json.getString("title").let { title ->
                        share.title = title
                    }
                }
                if (json.containsKey("descr")) {
                    json.getString("descr").let { descr ->
                        share.descr = descr
                    }
                }
                if (json.containsKey("thumbImage")) {
                    json.getString("thumbImage").let { thumbImage ->
                        share.thumbImage = thumbImage
                    }
                }
                share
            }
        }
    }
}
