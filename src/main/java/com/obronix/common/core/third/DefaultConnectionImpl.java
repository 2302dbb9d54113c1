/*
 * Implements the connection interface by forwarding each call unchanged to the
 * NewConnectionService found in ServiceRegistry. The service is looked up again on every call, so
 * this class keeps no state of its own. A send with a callback reaches sendCallbackImpl already
 * wrapped by the interface's default method.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.obronix.common.newconnection.api.NewConnectionService;

import org.json.JSONObject;

import framework.support.service.ServiceRegistry;
import app.conn.ConnectListener;
import app.message.dispatch.MessageListener;
import app.conn.message.SendCallback;

public class DefaultConnectionImpl implements ConnectionInterface{
    @Override
    public void init(Application application, long connectionSession, String refreshConfigUrl, ConnectListener listener) {
        // The service takes the session before application, unlike this interface.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).init(connectionSession, application, refreshConfigUrl,   listener);
    }

    @Override
    public void start(long uid) {
        // start takes only the user id. The Application, session and refresh URL reach the service
        // through init.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).start(uid);
    }

    @Override
    public void send(JSONObject jo) {
        // No callback is given, so no reply result is reported to the caller.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).send(jo);
    }

    @Override
    public void sendCallbackImpl(JSONObject jo, SendCallback cb) {
        // cb is normally a SendCallbackWrapper built by the interface's send(jo, cb). The
        // service's success reply is therefore checked for a non-zero "err" before the caller's
        // callback runs.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).send(jo,cb);
    }

    @Override
    public void subscribe(String topic) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).subscribe(topic);
    }

    @Override
    public void unsubscribe(String topic) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unsubscribe(topic);
    }

    @Override
    public void stop() {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).stop();
    }

    @Override
    public void setConnRefreshConfigData(Application application, String appKey, int connectionSession, String refreshConfigUrl, ConnectListener listener) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).setConnRefreshConfigData(application, connectionSession, refreshConfigUrl, listener);
    }

    @Override
    public void registerConnStateObserver(ConnectListener listener) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerConnStateObserver(listener);
    }

    @Override
    public void unRegisterConnStateObserver(ConnectListener listener) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unRegisterConnStateObserver(listener);
    }

    @Override
    public void registerMsgDataCenterObserver(MessageListener mll) {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(mll);
    }

    @Override
    public void registerMsgDataCenterObserver(String appId, String clientId, MessageListener mll) {
        // Passes appId and clientId along with the listener; the one-argument overload sends the
        // listener alone.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(appId, clientId, mll);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MessageListener mll) {
        // A single unregister serves both register overloads, and it takes only the listener.
        ServiceRegistry.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(mll);
    }

    @Override
    public void startRefreshConfig() {
        ServiceRegistry.getInstance().getService(NewConnectionService.class).startRefreshConfig();
    }
}
