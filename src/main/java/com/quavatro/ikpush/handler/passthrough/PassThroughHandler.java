package com.quavatro.ikpush.handler.passthrough;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.ikpush.handler.notification.NotificationHandler;

import org.json.JSONObject;

/**
 * Data (pass-through) pushes: the message is parsed and logged; no listener of the app takes them.
 */
public final class PassThroughHandler {
    private PassThroughHandler() {
    }

    public static void handle(Context context, int type, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        JSONObject json = NotificationHandler.getPushMsgJson(msg);
        if (json != null) {
            IKLog.i("PassThroughHandler", "收到透传消息 type = %d, msg = %s", type, json);
        }
    }
}
