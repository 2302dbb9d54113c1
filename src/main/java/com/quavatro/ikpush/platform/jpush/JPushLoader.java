package com.quavatro.ikpush.platform.jpush;

/**
 * JPush registration state: the signed-in uid (0 when none) and whether to register by device id.
 */
public final class JPushLoader {
    public static long sUID;
    public static boolean sDeviceId;

    private JPushLoader() {
    }
}
