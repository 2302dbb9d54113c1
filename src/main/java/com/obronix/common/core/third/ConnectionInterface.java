/*
 * Declares the connection operations the app uses: setup, start for a user id, sending JSON, topic
 * subscription, observers for connection state and messages, and config refresh. Sending with a
 * callback goes through a default method, which wraps the callback before the implementation sees
 * it.
 */
package com.obronix.common.core.third;

import android.app.Application;

import org.json.JSONObject;

import app.conn.ConnectListener;
import app.message.dispatch.MessageListener;
import app.conn.message.SendCallback;

public interface ConnectionInterface {
    void init(Application application, long connectionSession, String refreshConfigUrl, ConnectListener listener);

    void start(long uid);

    void send(JSONObject jo);

    // Wraps the callback so that a non-zero "err" in the reply body is reported as a failure.
    default void send(JSONObject jo, SendCallback cb) {
        sendCallbackImpl(jo, new SendCallbackWrapper(this, cb));
    }

    /**
     * Implementations send jo and report to cb. Calling this directly skips the wrapper's "err"
     * check.
     */
    void sendCallbackImpl(JSONObject jo, SendCallback cb);

    void subscribe(String topic);

    void unsubscribe(String topic);

    void stop();

    void setConnRefreshConfigData(Application application, String appKey, int connectionSession, String refreshConfigUrl, final ConnectListener listener);

    void registerConnStateObserver(ConnectListener listener);

    void unRegisterConnStateObserver(ConnectListener listener);

    void registerMsgDataCenterObserver(MessageListener mll);

    void registerMsgDataCenterObserver(String appId, String clientId, MessageListener mll);

    void unregisterMsgDataCenterObserver(MessageListener mll);

    void startRefreshConfig();
}
