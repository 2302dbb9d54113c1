package com.quavatro.cyvozo.network.http;

/**
 * Hook on every network result before it is parsed.
 */
public class NetworkRspInterceptor {
    public static NetWorkResultEntity intercept(NetWorkResultEntity entity) {
        return entity;
    }
}
