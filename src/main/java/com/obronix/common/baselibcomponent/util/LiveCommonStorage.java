/*
 * Static holders for the app key, client version, connection session, user id and user session.
 * Each setter replaces one volatile field, so other threads see the latest value.
 */
package com.obronix.common.baselibcomponent.util;

/**
 * What the app told the SDK about itself and the signed-in user.
 */
public final class LiveCommonStorage {

    /**
     * Strings start empty rather than null; the numeric fields start at zero.
     */
    private static volatile String appKey = "";
    private static volatile String appCV = "";
    private static volatile int connectionSession;
    private static volatile long userId;
    private static volatile String userSession = "";

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppCV(String cv) {
        appCV = cv;
    }

    public static void setConnectionSession(int session) {
        connectionSession = session;
    }

    public static void setUserId(long uid) {
        userId = uid;
    }

    public static void setUserSession(String session) {
        userSession = session;
    }
}
