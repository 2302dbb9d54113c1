/*
 * Decorates a SendCallback so that a reply whose "b" object carries a non-zero "err" goes to
 * onFail instead of onSuccess. Failures reported by the connection pass straight through.
 */
package com.obronix.common.core.third;

import org.json.JSONObject;

import app.conn.message.SendCallback;

public class SendCallbackWrapper implements SendCallback {


    private final SendCallback callback;
    private final ConnectionInterface connectionService;

    public SendCallbackWrapper(ConnectionInterface connectionService, SendCallback callback) {
        this.connectionService = connectionService;
        this.callback = callback;
    }

    @Override
    public void onFail(int code, Throwable cause) {
        // With no caller callback, both methods do nothing.
        if (null != callback) {
            callback.onFail(code, cause);
        }
    }

    @Override
    public void onSuccess(JSONObject body) {

        // 处理回调中的resultCode
        if (null != callback) {

            // If the body or "b" is missing, resultCode stays 0 and the reply counts as success.
            int resultCode = 0;
            String tips = null;
            if (null != body) {
                JSONObject bodyJson = body.optJSONObject("b");
                if (null != bodyJson) {
                    resultCode = bodyJson.optInt("err");
                    tips = bodyJson.optString("c");
                }
            }

            if(0 == resultCode){
                callback.onSuccess(body);
            } else{
                // Example: {"b":{"err":5,"c":"busy"}} calls onFail(5) with a Throwable whose
                // message is "busy", and the caller never sees the body.
                onFail(resultCode, new Throwable(tips == null ? "" : tips));
            }
        }
    }
}
