/*
 * Describes one message to send. Every field is final except the callback, which sendWithRetry
 * replaces with a retrying wrapper. Builder supplies defaults: not retryable, 3 retries 1 second
 * apart, a 3-second timeout, the EMPTY callback and a generated id. Ids come from a static counter
 * shared by all builders, giving "conn-msg-0", "conn-msg-1" and so on.
 */
package app.conn.message;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class OutgoingRequest {
    public final JSONObject json;
    public final UInt16 msgType;
    /**
     * Not final because sendWithRetry reassigns it; being volatile, the replacement is visible to
     * the executor threads that run retries and timeouts.
     */
    public volatile SendCallback callback;
    public final String msgId;
    //0表示不超时（不推荐。万一消息没有回复，则callback永远不会移除）
    public final int timeoutSeconds;
    public final boolean retryable;
    /**
     * Counts retries after the first attempt, not total attempts: a value of 3 allows up to four
     * sends.
     */
    public final int retryTimes;
    /**
     * Seconds from a failure to the next attempt.
     */
    public final int retryIntervalSeconds;

    public OutgoingRequest(UInt16 msgType, JSONObject json, SendCallback callback, String msgId, int timeoutSeconds, boolean retryable, int retryTimes, int retryIntervalSeconds) {
        this.json = json;
        this.msgType = msgType;
        this.callback = callback;
        this.msgId = msgId;
        this.timeoutSeconds = timeoutSeconds;
        this.retryable = retryable;
        this.retryTimes = retryTimes;
        this.retryIntervalSeconds = retryIntervalSeconds;
    }

    public static Builder newBuilder(UInt16 msgType, JSONObject json) {
        return new Builder(msgType, json);
    }

    public static class Builder {
        public boolean retryable = false;
        public int retryTimes = 3;
        public int retryInterval = 1;
        public int timeout = 3;
        /**
         * Generated once, when the builder is created, and it has no setter, so every request
         * built from one builder shares this id.
         */
        public String msgId = generateMsgId();
        public SendCallback callback = SendCallback.EMPTY;

        public final JSONObject json;
        public final UInt16 msgType;

        public Builder(UInt16 msgType, JSONObject json) {
            this.msgType = msgType;
            this.json = json;
        }

        public Builder setRetryable(boolean retryable) {
            this.retryable = retryable;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public Builder setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setCallback(SendCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * retryInterval and timeout become retryIntervalSeconds and timeoutSeconds.
         */
        public OutgoingRequest build() {
            return new OutgoingRequest(msgType, json, callback, msgId, timeout, retryable, retryTimes, retryInterval);
        }

        /**
         * Static, so ids do not repeat across builders in the process until the counter wraps past
         * Integer.MAX_VALUE to negative values.
         */
        public static final AtomicInteger ID_COUNTER = new AtomicInteger(0);

        public final String generateMsgId() {
            return "conn-msg-" + ID_COUNTER.getAndIncrement();
        }
    }
}
