package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

import app.push.defaults.PushListenerDefaults;

/**
 * Told of every tapped notification: {@link #onNotification} gets the message's link when
 * {@link #dispatchNotificationMsg} accepts it.
 */
public interface PushListener {

    default boolean dispatchNotificationMsg(Context context, int type, JSONObject extras) {
        return PushListenerDefaults.dispatchNotificationMsg(this, context, type, extras);
    }

    void onNotification(Context context, int type, String link);
}
