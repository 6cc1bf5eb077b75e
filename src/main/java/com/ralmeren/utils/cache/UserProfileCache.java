/*
 * Keeps one process-wide, size-bounded map from access token to UserProfile, reached through
 * getInstance. get and set both lock on that single instance, so threads share one consistent map.
 * Tokens that were used least recently are evicted first once the size limit is reached.
 */
package com.ralmeren.utils.cache;

import android.text.TextUtils;

import com.ralmeren.model.data.user.UserProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserProfileCache {

    private static final int MAX_CAPACITY = 1000;

    private static UserProfileCache instance;

    private LinkedHashMap<String, UserProfile> userProfileMap;

    private int mMaxCapacity;

    private UserProfileCache() {
        this(MAX_CAPACITY);
    }

    public static synchronized UserProfileCache getInstance() {
        if (instance == null) {
            instance = new UserProfileCache();
        }
        return instance;
    }

    private UserProfileCache(int maxCapacity) {
        mMaxCapacity = maxCapacity;
        // The true flag orders entries by access, so each get moves a token to the young end; that
        // reordering changes the map, which is why get also takes the lock.
        userProfileMap = new LinkedHashMap<String, UserProfile>(maxCapacity, 1f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() >= mMaxCapacity;
            }
        };
    }

    public UserProfile get(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        synchronized (this) {
            return userProfileMap.get(accessToken);
        }
    }

    public void set(String accessToken, UserProfile user) {
        if (TextUtils.isEmpty(accessToken) || user.isUserProfileEmpty()) {
            return;
        }
        synchronized (this) {
            userProfileMap.put(accessToken, user);
        }
    }

}
