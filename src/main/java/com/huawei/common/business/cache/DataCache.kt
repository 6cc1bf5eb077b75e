/*
 * Process-wide in-memory store that maps string keys to JSON strings, lists or arbitrary objects,
 * all in one shared LRU cache. Typed getters cast the stored value and return null when the type
 * does not match.
 */
package com.huawei.common.business.cache

import android.util.LruCache

object DataCache {

    /**
     * Created on first access. LruCache counts each entry as size 1 by default, so this holds up
     * to 100 entries.
     */
    private val caches: LruCache<String, Any> by lazy {
        LruCache(100)
    }

    fun putJsonString(key: String?, json: String?) {
        if (key.isNullOrEmpty() || json.isNullOrEmpty()) {
            return
        }
        caches.put(key, json)
    }

    fun getJsonString(key: String?): String? {
        if (key.isNullOrEmpty()) {
            return null
        }
        return caches.get(key) as? String
    }

    fun <T> putList(key: String?, list: List<T>?) {
        // A null or empty list is ignored and leaves any earlier entry for the key in place.
        if (key.isNullOrEmpty() || list.isNullOrEmpty()) {
            return
        }
        caches.put(key, list)
    }

    fun <T> getList(key: String?): List<T>? {
        if (key == null) {
            return null
        }
        // The cast checks only that the value is a List, not its element type.
        return caches.get(key) as? List<T>
    }

    fun putAny(key: String, any: Any) {
        caches.put(key, any)
    }

    fun getAny(key: String): Any? {
        return caches.get(key)
    }
}
