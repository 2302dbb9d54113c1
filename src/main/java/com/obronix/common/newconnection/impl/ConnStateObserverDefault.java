/*
 * Default ConnectListener that only logs connection lifecycle events at info level under the tag
 * ConnStateObserver. It keeps no state and passes nothing on. NewConnServiceImpl adds it as the
 * interceptor when init or setConnRefreshConfigData gets a null listener. Channel, connect and
 * shutdown events are logged with their addresses, causes and durations as given.
 */
package com.obronix.common.newconnection.impl;

import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;

import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;

public class ConnStateObserverDefault implements ConnectListener {

    public static final String TAG = "ConnStateObserver";

    @Override
    public void onChannelActive() {
        IKLog.i(TAG, "onChannelActive");
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        // Calls toString on the message, so it expects a non-null msg; the same holds for
        // serverAddress in onConnectSuccess and onConnectCanceled.
        IKLog.i(TAG, "onChannelRead--->msg:" + msg.toString());

    }

    @Override
    public void onChannelInActive() {
        IKLog.i(TAG, "onChannelInActive");
    }

    @Override
    public void onUserEvent(Object o) {
        // The event is serialized to JSON with the shared Gson instance so that any event type can
        // be logged.
        IKLog.i(TAG, "onUserEvent--->event:" + GsonManager.getInstance().toJson(o));

    }

    @Override
    public void onExceptionCaught(Throwable ex) {
        // Only the exception message is logged, not the stack trace; a null message shows up as
        // "null".
        IKLog.i(TAG, "onExceptionCaught--->cause:" + ex.getMessage());

    }

    @Override
    public void onConnectStart() {
        IKLog.i(TAG, "onConnectStart");
    }

    @Override
    public void onConnectSuccess(ServerAddress serverAddress, long duration) {
        IKLog.i(TAG, "onConnectSuccess--->addr:" + serverAddress.toString() + "--->cost:" + duration);

    }

    @Override
    public void onConnectFailed(Throwable ex, long duration) {
        IKLog.i(TAG, "onConnectFailed--->cause:" + ex.getMessage() + "--->cost:" + duration);

    }

    @Override
    public void onConnectCanceled(ServerAddress serverAddress, long duration) {
        IKLog.i(TAG, "onConnectCanceled--->addr:" + serverAddress.toString() + "--->cost:" + duration);

    }

    @Override
    public void onShutdown() {
        IKLog.i(TAG, "onShutdown");
    }
}
