package com.quavatro.ikpush.register;

import android.content.Context;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Registration of a vendor push token. There is no push server, so the registration is logged.
 */
public final class RegisterHelper {
    private RegisterHelper() {
    }

    public static void register(Context context, long uid, int type, String token) {
        IKLog.i("RegisterHelper", "register uid = %d, type = %d, token = %s", uid, type, token);
    }

    public static void registerByDeviceId(Context context, int type, String token) {
        IKLog.i("RegisterHelper", "registerByDeviceId type = %d, token = %s", type, token);
    }
}
