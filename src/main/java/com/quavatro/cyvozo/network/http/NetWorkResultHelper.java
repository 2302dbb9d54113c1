package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.cache.HttpCache;

public class NetWorkResultHelper {

    /** Splits a HttpCache entry into its reply and saved time; null gives an empty entity. */
    public static NetWorkResultEntity crateCacheEntity(String cached) {
        int cut = cached == null ? -1 : cached.indexOf(HttpCache.TIME_SEPARATOR);
        if (cut < 0) {
            return new NetWorkResultEntity(null, 0L);
        }
        return new NetWorkResultEntity(cached.substring(cut + 1), Long.parseLong(cached.substring(0, cut)));
    }
}
