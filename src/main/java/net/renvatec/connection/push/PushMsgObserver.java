/*
 * Receives each published push message as JSON through onNewMsg.
 */
package net.renvatec.connection.push;

import java.util.Observer;

import org.json.JSONObject;

/**
 * 推送消息观察者
 */
public interface PushMsgObserver extends Observer {
    void onNewMsg(JSONObject payload);
}
