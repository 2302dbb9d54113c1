/*
 * Holder put in Message.obj by InstallHandler, with a request argument, an optional Long wait time
 * and an optional listener, any of which may be null.
 */
package app.core;

public class MessageData {
    public Object target;
    public Object listener;
    public Long timestamp;

    public MessageData(Object message, Long time, Object listener) {
        target = message;
        timestamp = time;
        this.listener = listener;
    }

    public Object getTarget() {
        return target;
    }

    public Object getListener() {
        return listener;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
