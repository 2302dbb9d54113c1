package net.renvatec.connection.push;

import java.util.Observable;

import org.json.JSONObject;

/**
 * Default {@link java.util.Observer#update} behaviour of {@link PushMsgObserver}:
 * hands the notified argument over as a JSON message.
 */
public final class MsgObserverBridge {
    /**
     * Casts arg to JSONObject, so any other non-null argument throws ClassCastException before
     * onNewMsg runs.
     */
    public static void dispatch(PushMsgObserver observer, Observable observable, Object arg) {
        JSONObject payload = (JSONObject) arg;
        observer.onNewMsg(payload);
    }
}
