/*
 * Written all at once by save and read field by field. WebService reads publicEnv here to choose
 * between the test and public update URLs.
 */
package com.obronix.common.serviceinfo;

/**
 * The service-info settings the app gave at init: update URLs, hosts and the environment (2 =
 * test).
 */
public final class ServiceInfoStorage {

    /**
     * Before save runs, every string is empty and publicEnv is 0, so WebService takes the empty
     * public URL.
     */
    private static volatile String appKey = "";
    private static volatile String publicUrl = "";
    private static volatile String testUrl = "";
    private static volatile String publicHost = "";
    private static volatile String testHost = "";
    /**
     * Only the value 2 selects the test URL; any other value selects the public one.
     */
    private static volatile int publicEnv;

    public static void save(String key, String pubUrl, String tstUrl, String pubHost, String tstHost, int env) {
        appKey = key;
        publicUrl = pubUrl;
        testUrl = tstUrl;
        publicHost = pubHost;
        testHost = tstHost;
        publicEnv = env;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getPublicUrl() {
        return publicUrl;
    }

    public static String getTestUrl() {
        return testUrl;
    }

    public static String getPublicHost() {
        return publicHost;
    }

    public static String getTestHost() {
        return testHost;
    }

    public static int getPublicEnv() {
        return publicEnv;
    }
}
