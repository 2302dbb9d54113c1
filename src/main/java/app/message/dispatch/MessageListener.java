/*
 * Callback that a MessageRoute invokes with each JSON message object it matches.
 */
package app.message.dispatch;

import org.json.JSONObject;

public interface MessageListener {
    void onNewMsg(JSONObject json);
}
