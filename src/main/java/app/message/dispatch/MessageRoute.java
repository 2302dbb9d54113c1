/*
 * Binds one listener to an event and a message type, where "*" matches anything, and decides for
 * each incoming message whether to call it.
 */
package app.message.dispatch;

import android.text.TextUtils;
import android.util.Log;

import app.net.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRoute {

    public String      event;
    public String      type;
    public MessageListener listener;

    public MessageRoute(String event, String type, MessageListener listener) {
        this.event    = event;
        this.type     = type;
        this.listener = listener;
    }

    /**
     * Both parts must match. TextUtils.equals treats two nulls as equal.
     */
    public final boolean matches(String ev, String tp) {
        return (TextUtils.equals(event, "*") || TextUtils.equals(event, ev))
                    && (TextUtils.equals(type, "*") || TextUtils.equals(type, tp));
    }

    public void dispatch(String event, JSONArray array, JSONObject object) {
        // Without an "ms" array the message type is taken as "", so only a type of "*" or ""
        // matches.
        if (array == null || array.length() < 1) {
            if (matches(event, "")) {
                listener.onNewMsg(object);
            }
        } else {
            // For each matching entry, the shared object's "ms" is replaced by a one-element array
            // before the listener is called, so the listener sees only that entry. For entries of
            // types a, b and a with a route for a, the listener runs twice. The replacement stays
            // on the object, so later routes receive the original array as a parameter but see the
            // altered "ms".
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject myMsg = array.optJSONObject(i);
                if (matches(event, myMsg.optString("tp"))) {
                    // 包含该消息
                    JSONArray onlyOne = new JSONArray();
                    onlyOne.put(myMsg);

                    try {
                        object.put("ms", onlyOne);
                    } catch (JSONException e) {
                        Logger.debug("MsgDispatcher",
                                "更新ms失败 -> " + Log.getStackTraceString(e));
                    }

                    listener.onNewMsg(object);
                }
            }
        }
    }
}
