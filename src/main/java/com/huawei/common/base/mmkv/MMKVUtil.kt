/*
 * Wraps MMKV key-value storage with typed reads, writes and removals, either in the default store
 * or in a store per user id. Reads fall back to the given default when the store is null or the
 * key is absent. Writes go through putValue, which picks the encode overload by runtime type.
 * Per-user stores are opened by getMMKV and kept in an LRU cache, so repeat calls reuse an
 * instance.
 */
package com.huawei.common.base.mmkv

import android.os.Parcelable
import android.util.LruCache
import com.tencent.mmkv.MMKV

/**
 * 腾讯高性能存储工具
 */
object MMKVUtil {

    private val defaultMMKV by lazy { MMKV.defaultMMKV() }

    /**
     * Holds at most ten per-user stores; beyond that the least recently used one is evicted.
     */
    private val lruMMKV by lazy { LruCache<String, MMKV>(10) }

    @JvmStatic
    fun getInt(key: String, defValue: Int = -1): Int {
        // The safe call plus elvis returns defValue whenever defaultMMKV is null.
        return defaultMMKV?.decodeInt(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long = -1L): Long {
        return defaultMMKV?.decodeLong(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getFloat(key: String, defValue: Float = -1f): Float {
        return defaultMMKV?.decodeFloat(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getString(key: String, defValue: String = ""): String {
        return defaultMMKV?.decodeString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return defaultMMKV?.decodeBool(key, defValue) ?: defValue
    }

    @JvmStatic
    fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T? {
        // Parcelable reads take no default and yield null when nothing is stored.
        return defaultMMKV?.decodeParcelable(key, tClass)
    }

    @JvmStatic
    fun getIntByUser(userId: String, key: String, defValue: Int = -1): Int {
        return getMMKV(userId)?.decodeInt(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getLongByUser(userId: String,key: String, defValue: Long = -1L): Long {
        return getMMKV(userId)?.decodeLong(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getFloatByUser(userId: String,key: String, defValue: Float = -1f): Float {
        return  getMMKV(userId)?.decodeFloat(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getStringByUser(userId: String,key: String, defValue: String = ""): String {
        return  getMMKV(userId)?.decodeString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun getBooleanByUser(userId: String,key: String, defValue: Boolean = false): Boolean {
        return  getMMKV(userId)?.decodeBool(key, defValue) ?: defValue
    }

    @JvmStatic
    fun <T : Parcelable> getParcelableByUser(userId: String,key: String, tClass: Class<T>): T? {
        return  getMMKV(userId)?.decodeParcelable(key, tClass)
    }

    @JvmStatic
    fun <T> putValue(key: String, value: T, mmkv: MMKV? = defaultMMKV) {
        // Only Int, Long, Float, String, Boolean and Parcelable are written; any other type, null
        // included, throws IllegalArgumentException, while a null mmkv silently skips the write.
        when (value) {
            is Int -> mmkv?.encode(key, value)
            is Long -> mmkv?.encode(key, value)
            is Float -> mmkv?.encode(key, value)
            is String -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is Parcelable -> mmkv?.encode(key, value)
            else -> throw IllegalArgumentException("Unsupported type")
        }
    }

    @JvmStatic
    fun <T> putValueByUser(userId: String, key: String, value: T) {
        putValue(key, value, getMMKV(userId))
    }

    @JvmStatic
    fun remove(key: String) {
        defaultMMKV?.remove(key)
    }

    @JvmStatic
    fun removeByUser(userId: String, key: String) {
        getMMKV(userId)?.remove(key)

    }

    /**
     * 按用户取MMKV实例，优先从缓存中获取
     */
    private fun getMMKV(key: String): MMKV? {
        // The user id is used as the MMKV id; the cache is only filled when mmkvWithID returns an
        // instance.
        return lruMMKV.get(key)
                ?: MMKV.mmkvWithID(key)?.also {
                    lruMMKV.put(key, it)
                }
    }
}
