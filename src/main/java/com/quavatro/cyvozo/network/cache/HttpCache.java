package com.quavatro.cyvozo.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.GlobalContext;

/**
 * Replies of successful requests by cache key. A stored entry is "savedMillis|json"; see
 * NetWorkResultHelper.crateCacheEntity.
 */
public class HttpCache {

    public static final String PREFS_NAME = "http_cache";
    public static final char TIME_SEPARATOR = '|';

    private static SharedPreferences prefs() {
        return GlobalContext.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored entry, or null. */
    public static String getCache(String key) {
        return prefs().getString(key, null);
    }

    public static void saveCache(String key, String json) {
        prefs().edit().putString(key, System.currentTimeMillis() + String.valueOf(TIME_SEPARATOR) + json).apply();
    }

    public static void destroyCache() {
        prefs().edit().clear().apply();
    }
}
