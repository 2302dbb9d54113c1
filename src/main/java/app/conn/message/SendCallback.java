package app.conn.message;

import org.json.JSONObject;

/**
 * Result of a send. MsgSender passes negative codes to onFail.
 */
public interface SendCallback {
    /**
     * Default used by Builder when no callback is set.
     */
    SendCallback EMPTY = new SendCallback() {
        @Override
        public void onSuccess(JSONObject resMsg) {

        }

        @Override
        public void onFail(int resultCode, Throwable error) {

        }
    };

    void onSuccess(JSONObject resMsg);

    void onFail(int resultCode, Throwable error);

}
