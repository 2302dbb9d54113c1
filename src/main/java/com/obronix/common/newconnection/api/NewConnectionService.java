/*
 * Defines the connection service contract: setup and start/stop with a session id, user
 * subscriptions, sending JSON or entity messages with optional callbacks, observers for messages
 * and connection state, and config refresh setup.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import org.json.JSONObject;

import app.conn.message.SendCallback;
import app.conn.ConnectListener;
import app.message.dispatch.MessageListener;

public interface NewConnectionService {

    void init(long apkSession, Application application, String logRootPath, ConnectListener connectListener);

    void registerMsgDataCenterObserver(String liveId, String requestMsg, MessageListener listener);

    /**
     * AbsConnMsgCenterManager subscribes through this overload, which takes no live id or request
     * message.
     */
    void registerMsgDataCenterObserver(MessageListener listener);

    void unregisterMsgDataCenterObserver(MessageListener listener);

    void subscribe(String uid);

    void unsubscribe(String uid);

    void send(String event, String liveId, BaseDataEntity entity, SendCallback callback);

    void send(JSONObject json);

    void send(JSONObject json, SendCallback callback);

    void sendWithoutRetry(JSONObject json, SendCallback callback);

    void start(long apkSession);

    void stop();

    void registerConnStateObserver(ConnectListener connStateListener);

    void unRegisterConnStateObserver(ConnectListener connStateListener);

    void setConnRefreshConfigData(Application application, long apkSession, String refreshConfigUrl, ConnectListener connectListener);

    void startRefreshConfig();
}
