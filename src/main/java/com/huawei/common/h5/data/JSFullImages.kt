/*
 * Builds a JSFullImages from a JSON object string. parseObject copies an "index" value and an
 * "images" array of strings onto a fresh instance, and keys that are absent leave the defaults.
 */
package com.huawei.common.h5.data

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import java.io.Serializable

class JSFullImages: Serializable {
    var index: Int? = null
    var images: List<String> = arrayListOf()

    companion object {
        fun parseObject(params: String?): JSFullImages? {
            return params?.let {
                val json = JSON.parseObject(it)
                val fullImages = JSFullImages()
                if (json.containsKey("index")) {
                    json.getInteger("index").let { index ->
                        fullImages.index = index
                    }
                }
                // A value for "images" that is not an array is ignored, so images stays the empty
                // list; each array element is converted to String.
                if (json.containsKey("images") && json["images"] is JSONArray) {
                    json.getJSONArray("images").also { objects ->
                        val list = objects.toJavaList(String::class.java)
                        fullImages.images = list
                    }
                }
                fullImages
            }
        }
    }
}
