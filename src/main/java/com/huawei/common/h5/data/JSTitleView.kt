/*
 * Describes a title bar requested from JSON: title text, enabled and theme-colour flags, and an
 * icon string. parseObject fills these from a JSON object string and leaves null for absent keys.
 * parseIcon later turns the icon into a Bitmap and accepts either a bare Base64 string or a data
 * URI such as "data:image/png;base64,XYZ".
 */
package com.huawei.common.h5.data

import android.graphics.Bitmap
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.huawei.common.utils.image.BitmapUtil
import java.io.Serializable
import java.nio.charset.Charset

class JSTitleView: Serializable {
    var title: String? = null
    var enabled: Boolean? = null
    var titleColorIsTheme: Boolean? = null
    var icon: String? = null

    /**
     * Returns null when icon is null or when nothing remains after the prefix is stripped;
     * otherwise it Base64-decodes the text and hands the bytes to BitmapUtil.decodeByteArray with
     * the pair 128, 128.
     */
    fun parseIcon(): Bitmap? {
        return icon?.let { s ->
            var base64 = s
            // Strip a data URI prefix, keeping only the Base64 payload
            if (base64.matches(Regex("^data:image/.*base64,(.*)"))) {
                // The greedy pattern removes everything up to the last "base64,", so
                // "data:image/png;base64,XYZ" leaves "XYZ".
                base64 = base64.replace(Regex("^data:image/.*base64,"), "")
            }
            if (base64.isNotEmpty()) {
                val bytes = base64.toByteArray(Charset.defaultCharset())
                val decode = Base64.decode(bytes, Base64.DEFAULT)
                BitmapUtil.decodeByteArray(decode, intArrayOf(128, 128))
            } else null
        }
    }

    companion object {
        fun parseObject(params: String?): JSTitleView? {
            return params?.let {
                val json = JSON.parseObject(it)
                val titleView = JSTitleView()
                if (json.containsKey("title")) {
                    json.getString("title").let { t ->
                        titleView.title = t
                    }
                }
                if (json.containsKey("enabled")) {
                    json.getBoolean("enabled").let { b ->
                        titleView.enabled = b
                    }
                }
                if (json.containsKey("titleColorIsTheme")) {
                    json.getBoolean("titleColorIsTheme").let { b ->
                        titleView.titleColorIsTheme = b
                    }
                }
                if (json.containsKey("icon")) {
                    json.getString("icon").let { icon ->
                        titleView.icon = icon
                    }
                }
                titleView
            }
        }
    }
}
