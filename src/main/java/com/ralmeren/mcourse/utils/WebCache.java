package com.ralmeren.mcourse.utils;

import android.util.LruCache;

public class WebCache {
    /**
     * The cast binds to maxMemory() before the division. sizeOf counts bytes, so the limit is an
     * eighth of the heap; e.g. a 256 MB heap gives 268435456 / 8 = 33554432 bytes.
     */
    public static LruCache<String,byte[]> resources = new LruCache<String, byte[]>((int) Runtime.getRuntime().maxMemory() / 8) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
}
