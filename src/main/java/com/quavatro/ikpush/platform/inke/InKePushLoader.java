/*
 * Connects messages from PushNotifier to the push framework: init registers an observer, and each
 * non-null message it receives is passed as JSON text to PassThroughHandler under push type 1.
 * Delivery goes only through that observer; the register and unregister methods have empty bodies.
 */
package com.quavatro.ikpush.platform.inke;

import android.content.Context;

import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

import net.renvatec.connection.push.MsgObserverBridge;
import net.renvatec.connection.push.PushMsgObserver;
import net.renvatec.connection.push.PushNotifier;

public class InKePushLoader extends PushLoader {
    public static final int PUSH_TYPE_INKE = 1;

    @Override
    public List<String> getSupportLaunchers() {
        // Reports "CupidLauncher" as the only supported launcher.
        return Collections.singletonList("CupidLauncher");
    }

    @Override
    public void register(Context context, int pushType) {

    }

    @Override
    public void unRegister(Context context, int pushType) {

    }

    @Override
    public void unRegisterByDeviceId(Context context) {

    }

    @Override
    public void init(final Context context) {
        // The anonymous observer captures the Context given to init, and it handles every message
        // with that Context. Each call to init creates and registers a new observer.
        PushNotifier.getInstance().register(new PushMsgObserver() {
            @Override
            public void onNewMsg(JSONObject obj) {
                if (obj != null) {
                    PassThroughHandler.handle(context, PUSH_TYPE_INKE, obj.toString());
                }
            }

            @Override
            public void update(Observable observable, Object o) {
                // Forwards Observable updates, together with this observer, to
                // MsgObserverBridge.dispatch.
                MsgObserverBridge.dispatch(this, observable, o);
            }
        });
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "InKePushLoader registerByDeviceId");
    }
}
