package com.quavatro.ikpush.track;

import com.quavatro.cyvozo.logger.IKLog;

import org.json.JSONObject;

/**
 * Click tracking of push notifications. There is no tracking server, so the click is logged.
 */
public final class PushTrackers {
    private PushTrackers() {
    }

    public static void sendNotifyPushClickLog(JSONObject msg, String from) {
        IKLog.i("PushTrackers", "push click from=%s id=%s link=%s", from, msg.optString("id"), msg.optString("link"));
    }
}
