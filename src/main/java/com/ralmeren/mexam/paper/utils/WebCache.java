/*
 * Keeps one shared in-memory LRU cache of byte arrays by string key, sized to an eighth of max
 * heap and weighed in bytes.
 */
package com.ralmeren.mexam.paper.utils;

import android.util.LruCache;

public class WebCache {
    /**
     * 暂时把所有的缓存放在内存
     * Lru算法
     */
    public static LruCache<String, byte[]> resources = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory()) / 8) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
}
