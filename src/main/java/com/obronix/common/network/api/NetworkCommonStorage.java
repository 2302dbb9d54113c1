package com.obronix.common.network.api;

/**
 * The app key that Nvwa requests carry in their header.
 */
public class NetworkCommonStorage {
    private static volatile String appKey = "";

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
