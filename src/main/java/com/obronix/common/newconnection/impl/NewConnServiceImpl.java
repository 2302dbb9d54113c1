/*
 * Implements NewConnectionService by passing calls to ConnectionManager, ConnFacade and the config
 * refresh executors. init and setConnRefreshConfigData configure and start a connection for a uid
 * in the same way. They differ in config refresh: init starts ConnConfigRefresher at once, while
 * setConnRefreshConfigData only stores uid and url for a later startRefreshConfig call. Adding or
 * removing a state observer needs a connection to exist, so it only takes effect after a
 * connection has been started. The broadcast send wraps an entity in a ConnMessageEntity and
 * routes it through whichever NewConnectionService is registered.
 */
package com.obronix.common.newconnection.impl;

import android.app.Application;

import com.wellara.conn.adapter.track.TrackCa;
import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.conn.ConnectListener;
import net.renvatec.codes.MessageCodes;
import app.message.dispatch.MessageListener;
import app.types.unsigned.UInt32;
import app.conn.session.Connection;
import app.conn.ConnFacade;
import app.conn.refresh.ConnConfigRefresher;
import app.conn.refresh.LogAdapter;
import app.conn.message.OutgoingRequest;
import app.conn.message.SendCallback;
import app.link.manager.ConnectionManager;
import framework.support.service.ServiceRegistry;

public class NewConnServiceImpl implements NewConnectionService {

    @Override
    public void init(long uid, Application application, String url, ConnectListener conn) {
        // Builds the connection from the shared ConnectionManager; the steps below must all happen
        // before start.
        ConnectionManager.ConnectionBuilder connectionBuilder = ConnectionManager.getInstance().newBuilder();
        // The uid becomes the session as an unsigned 32-bit value.
        connectionBuilder.setSession(UInt32.fromLong(uid));
        // A supplier rather than a value, so the params are read from AtomManager each time the
        // builder asks for them, not only at init.
        connectionBuilder.setExtraParams(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
        connectionBuilder.setLogSink(new LogAdapter());
        connectionBuilder.addInterceptor(new TrackCa());
        // Without a caller listener, the logging-only ConnStateObserverDefault is used, so exactly
        // one state listener is added next to TrackCa.
        if (conn == null) {
            connectionBuilder.addInterceptor(new ConnStateObserverDefault());
        } else {
            connectionBuilder.addInterceptor(conn);
        }
        connectionBuilder.start(application);
        // Config refresh starts right away with the same uid and the given url.
        ConnConfigRefresher.getInstance().start(application, url, uid);
    }

    @Override
    public void registerConnStateObserver(ConnectListener observer) {
        // Before any connection has been started this is null, and the observer is silently not
        // added.
        Connection connection = ConnectionManager.getInstance().getConnectionHolder().getConnection();
        if (connection != null) {
            connection.addListener(observer);
        }
    }

    @Override
    public void unRegisterConnStateObserver(ConnectListener observer) {
        Connection connection = ConnectionManager.getInstance().getConnectionHolder().getConnection();
        if (connection != null) {
            connection.removeListener(observer);
        }
    }

    @Override
    public void registerMsgDataCenterObserver(MessageListener observer) {
        // Passes "*" for both the message class and the type, whereas the three-argument overload
        // passes the caller's values.
        ConnFacade.sendMessage("*", "*", observer);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MessageListener observer) {
        ConnFacade.addListener(observer);
    }

    @Override
    public void send(JSONObject json) {
        // The empty callback drops the send result.
        send(json, SendCallback.EMPTY);
    }

    @Override
    public void setConnRefreshConfigData(Application app, long uid, String url, ConnectListener conn) {
        // Same builder setup as init, including the ConnStateObserverDefault fallback.
        ConnectionManager.ConnectionBuilder connectionBuilder = ConnectionManager.getInstance().newBuilder();
        connectionBuilder.setSession(UInt32.fromLong(uid));
        connectionBuilder.setExtraParams(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
        connectionBuilder.setLogSink(new LogAdapter());
        connectionBuilder.addInterceptor(new TrackCa());
        if (conn == null){
            connectionBuilder.addInterceptor(new ConnStateObserverDefault());
        } else {
            connectionBuilder.addInterceptor(conn);
        }
        connectionBuilder.start(app);
        // Only stores uid and url; refresh does not run until startRefreshConfig is called.
        NewConnConfigRefreshExecutor.getInstance().setConnData(uid, url);
    }

    @Override
    public void startRefreshConfig() {
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }

    @Override
    public void registerMsgDataCenterObserver(String msgClass, String msgType, MessageListener observer) {
        ConnFacade.sendMessage(msgClass, msgType, observer);
    }

    @Override
    public void subscribe(String msgClass) {
        // Any exception is printed and swallowed, so callers get no failure signal.
        try {
            ConnFacade.hasChannel(msgClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unsubscribe(String msgClass) {
        ConnFacade.refreshServers(msgClass);
    }

    @Override
    public void start(long uid) {
        ConnFacade.sendHeartbeat(uid);
    }

    @Override
    public void stop() {
        ConnFacade.stopRefresh();
    }

    @Override
    public void sendWithoutRetry(JSONObject json, SendCallback callback) {
        String message = "要发送的长连接消息 sendWithoutRetry: " + json;
        // Sends the JSON under the commonMessage code; the callback travels with the request and
        // is not wrapped.
        OutgoingRequest.Builder builder = OutgoingRequest.newBuilder(MessageCodes.commonMessage, json);
        builder.setCallback(callback);
        OutgoingRequest request = builder.build();
        ConnectionManager.getInstance().reportEvent(request);
    }

    @Override
    public void send(JSONObject json, SendCallback callback) {
        String message = "要发送的长连接消息 sendJson: " + json;
        // The callback is passed through unchanged, so a null one is handed to ConnFacade as is.
        ConnFacade.sendRequest(json, callback);
    }

    @Override
    public void send(String dest, String tp, BaseDataEntity objToSend, SendCallback callback) {
        try {
            // Puts objToSend under the message type tp and wraps the target dest in a Broadcast.
            ConnMessageEntity eventMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast(dest), tp, objToSend);
            // Converted to a Gson string and then to a JSONObject; a JSONException is printed, and
            // callback is then never called.
            String msg = GsonManager.getInstance().toJson(eventMessageEntity);
            // Sends through the registered NewConnectionService rather than this instance; the
            // wrapper lets callers pass a null callback.
            ServiceRegistry.getInstance().getService(NewConnectionService.class).send(new JSONObject(msg), new SendCallback() {
                @Override
                public void onFail(int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFail(i, throwable);
                    }
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
