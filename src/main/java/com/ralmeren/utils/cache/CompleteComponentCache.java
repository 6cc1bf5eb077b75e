/*
 * Remembers which component order strings have been marked complete, in one shared instance per
 * process. The order strings are kept as keys of an access-ordered LinkedHashMap that evicts its
 * eldest entry once it grows too large. setComplete adds a key and isComplete only tests whether
 * the key is present. Both methods and getInstance are synchronized.
 */
package com.ralmeren.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *@describe 判断component 是否完成
 *
 */
public class CompleteComponentCache {

    private static final int MAX_CAPACITY = 1000;
    //存放component order做 key
    private LinkedHashMap<String, Boolean> completComponentMap;
    private int mMaxCapacity;
    //单例模式 避免重复创建
    private static CompleteComponentCache instance;

    private CompleteComponentCache() {
        this(MAX_CAPACITY);
    }

    /**
     * The instance is created lazily on first call, and synchronization stops two threads from
     * each creating one.
     */
    public static synchronized CompleteComponentCache getInstance() {
        if (instance == null) {
            instance = new CompleteComponentCache();
        }
        return instance;
    }

    private CompleteComponentCache(int capacity) {
        this.mMaxCapacity = capacity;
        // Passing true as the third argument makes the map access-ordered, so put on an existing
        // key moves that key to the youngest end. containsKey does not count as an access.
        completComponentMap = new LinkedHashMap<String, Boolean>(capacity, 1.0F, true) {
            //构造方法传入的Size超出限定大小是 删除最少使用过得LinkedHashMap成员
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // The check runs after each insert and uses >=, so inserting the 1000th key evicts
                // the eldest. The map therefore holds at most 999 entries.
                return size() >= mMaxCapacity;
            }
        };
    }

    /**
     * 判断是否存在
     * @param order
     * @return
     */
    public synchronized boolean isComplete(String order) {
        if (completComponentMap != null){
            return completComponentMap.containsKey(order);
        }
        return false;
    }

    /**
     * 设置已完成的 将完成的Component order加入到 completComponentMap 中
     * @param order
     */
    public synchronized void setComplete(String order){
        if (completComponentMap != null) {
            // The stored value is always true, and only the presence of the key matters to
            // isComplete.
            completComponentMap.put(order, true);
        }
    }
}
