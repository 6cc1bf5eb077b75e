package com.ralmeren.mcourse.utils;

import android.util.LruCache;

public class WebCache {
    /**
     * The cast binds to maxMemory() before the division. Since sizeOf is not overridden, the limit
     * counts entries, not bytes; e.g. a 256 MB heap gives 268435456 / 8 = 33554432 entries.
     */
    public static LruCache<String,byte[]> resources = new LruCache<String, byte[]>((int) Runtime.getRuntime().maxMemory() / 8);
}
