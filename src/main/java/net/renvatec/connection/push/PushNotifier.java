/*
 * Fans each published JSON message out to every registered PushMsgObserver through one shared
 * java.util.Observable.
 */
package net.renvatec.connection.push;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 推送通知者
 */
public class PushNotifier {

    /**
     * Widens setChanged from protected to public so that publish can call it on this nested
     * observable.
     */
    public static class PushObservable extends Observable {
        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }

    public final PushObservable observable = new PushObservable();

    /**
     * 单例模式
     */
    public static final PushNotifier INSTANCE = new PushNotifier();

    public static PushNotifier getInstance() {
        return INSTANCE;
    }

    public void register(PushMsgObserver observer) {
        observable.addObserver(observer);
    }

    public final void publish(JSONObject obj) {
        // notifyObservers skips notifying while the changed flag is unset and clears the flag
        // after it notifies, so it is set before each publish.
        observable.setChanged();
        observable.notifyObservers(obj);
    }
}
