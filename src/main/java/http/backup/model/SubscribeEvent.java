/*
 * Holds the subscribe ID that listeners match events against.
 */
package http.backup.model;

/**
 * 消息订阅事件
 */
public class SubscribeEvent {

    public String subscribeId;

    public SubscribeEvent(String subscribeId) {
        this.subscribeId = subscribeId;
    }

}
