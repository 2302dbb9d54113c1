/*
 * Bridges a Flutter method channel to the connection SDK. Dart calls arrive in onMethodCall, which
 * dispatches them to the subscribe, unsubscribe and send handlers, and SDK events flow back to
 * Dart as channel invocations. The single shared instance must get its channel through saveChannel
 * before any call, because incoming messages and send results are posted on that channel.
 * onReceiveMessage reshapes incoming SDK messages into a content/subscribeID map, and
 * SendMsgCallback delivers send outcomes later, keyed by the caller's message id. Both kinds of
 * reply are posted to the UI thread.
 */
package com.obronix.common.connsdk.connsdk_plugin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.conn.message.SendCallback;
import com.obronix.common.core.common_plugin.MainThreadUtil;

public class ConnsdkWrapper {
    public static final String TAG = "ConnsdkWrapper";

    public Context mContext;
    public MethodChannel mChannel;

    /**
     * Method names that Dart may invoke. onMethodCall matches them exactly and answers
     * notImplemented for anything else.
     */
    public static final String subscribeMessage = "subscribeMessage";
    public static final String unsubscribeMessage = "unsubscribeMessage";
    public static final String subscribeGlobalBroadcast = "subscribeGlobalBroadcast";
    public static final String unsubscribeGlobalBroadcast = "unsubscribeGlobalBroadcast";
    public static final String sendMessageToScene = "sendMessageToScene";
    public static final String sendMessageToUser = "sendMessageToUser";

    /**
     * Method names this class invokes on the Dart side to deliver incoming messages and send
     * results.
     */
    public static final String subscribeMessageCallBack = "subscribeMessageCallBack";
    public static final String sendMessageToSceneCallBack = "sendMessageToSceneCallBack";
    public static final String sendMessageToUserCallBack = "sendMessageToUserCallBack";

    public static final String ContentKey = "content";
    public static final String ErrorCodeKey = "code";
    public static final String ErrorMsgKey = "msg";
    public static final String SubscribeIDKey = "subscribeID";
    public static final String TargetIDKey = "targetID";
    public static final String MessageIDKey = "messageID";

    public static final String GlobalBroadcast = "global";

    public static ConnsdkWrapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder creates the instance when the holder class is first initialised, which the JVM
     * does once and thread-safely.
     */
    public static class InstanceHolder {
        public static ConnsdkWrapper instance = new ConnsdkWrapper();
    }

    /**
     * Turns the outcome of one send into a single Dart invocation that carries the caller's
     * message id, so Dart can match each result to a send made earlier.
     */
    public static class SendMsgCallback implements SendCallback {

        public long messageId;
        public MethodChannel channel;
        public String methodName;

        public SendMsgCallback(long messageId, MethodChannel channel, String methodName) {
            this.messageId = messageId;
            this.channel = channel;
            this.methodName = methodName;
        }

        /**
         * The reply map is built on the calling thread, and the invocation is then posted to the
         * UI thread, where Flutter method channels must be used.
         */
        private void sendMessageCallback(final int code, final String msg) {
            final Map messageRspMap = new HashMap();
            messageRspMap.put(MessageIDKey, messageId);
            messageRspMap.put(ErrorCodeKey, code);
            messageRspMap.put(ErrorMsgKey, msg);
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(methodName, messageRspMap);
                }
            });
        }

        @Override
        public void onFail(int errerCode, Throwable throwable) {
            // If the SDK passes no throwable, the generic text stays. Otherwise the throwable's
            // message is used, and that message may itself be null.
            String msg = "send fail";
            if (throwable != null) {
                msg = throwable.getMessage();
            }
            sendMessageCallback(errerCode, msg);
        }

        @Override
        public void onSuccess(JSONObject desc) {
            // Success is reported with code 0 and a fixed message. The SDK's result object is not
            // forwarded.
            sendMessageCallback(0, "send success");
        }
    }


    /**
     * Takes the content from the body's "c" field as JSON text. For type "nvwa.c.thin", the
     * subscription id is the JSON text of the first entry of "uids", or empty if that array is
     * empty. For other types it is the entity's liveid. A body without "c", or a thin message
     * without "uids", fails inside the try and is only printed, so Dart receives nothing for it. A
     * null body is ignored.
     */
    private void onReceiveMessage(MsgItemResEntity entity) {
        try{
            if (entity.body != null){
                JsonObject jsonObject = entity.body.getAsJsonObject();
                JsonElement contentJson = jsonObject.get("c");
                final Map rspMap = new HashMap();
                rspMap.put(ContentKey, contentJson.toString());

                String subscribeID = "";
                if ("nvwa.c.thin".equals(entity.type)){
                    JsonArray jsonArray = jsonObject.get("uids").getAsJsonArray();
                    if (jsonArray != null && jsonArray.size() > 0){
                        subscribeID = jsonArray.get(0).toString();
                    }
                }else {
                    subscribeID = entity.liveid;
                }
                rspMap.put(SubscribeIDKey, subscribeID);
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod(subscribeMessageCallBack, rspMap);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        mChannel.setMethodCallHandler(null);
    }

    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both send methods share sendMessage, which checks the method name again to choose scene
        // or user delivery.
        if (call.method.equals(subscribeMessage)) {
            subscribeMessage(call, result);
        } else if (call.method.equals(unsubscribeMessage)) {
            unsubscribeMessage(call, result);
        } else if (call.method.equals(subscribeGlobalBroadcast)) {
            subscribeGlobalBroadcast(result);
        } else if (call.method.equals(unsubscribeGlobalBroadcast)) {
            unsubscribeGlobalBroadcast(result);
        } else if (call.method.equals(sendMessageToScene)) {
            sendMessage(call, result);
        } else if (call.method.equals(sendMessageToUser)) {
            sendMessage(call, result);
        } else {
            result.notImplemented();
        }
    }

    public void saveChannel(MethodChannel channel){
        mChannel = channel;
    }

    public void saveContext(Context context){
        mContext = context;
    }

    private void subscribeMessage(MethodCall call, MethodChannel.Result result){
        // The arguments must be a HashMap. Any other type fails the cast, and the exception
        // propagates out of this handler.
        HashMap map = (HashMap) call.arguments;
        String subID = (String)map.get(SubscribeIDKey);

        // Every listener forwards to the same onReceiveMessage, so Dart takes the subscription id
        // from the message itself, not from the registration it came through.
        NvwaConnSdk.getInstance().registerBroadcastConnMsg(subID, new ConnMsgListener() {
            @Override
            public void onHandleMessage(String key, MsgItemResEntity data) {
                onReceiveMessage(data);
            }
        });
        result.success(true);
    }

    private void unsubscribeMessage(MethodCall call, MethodChannel.Result result){
        HashMap map = (HashMap) call.arguments;
        String subID = (String)map.get(SubscribeIDKey);

        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg(subID);
        result.success(true);
    }

    private void subscribeGlobalBroadcast(MethodChannel.Result result){

        NvwaConnSdk.getInstance().registerBroadcastConnMsg(new ConnMsgListener() {
            @Override
            public void onHandleMessage(String key, MsgItemResEntity data) {
                onReceiveMessage(data);
            }
        });
        result.success(true);
    }

    private void unsubscribeGlobalBroadcast(MethodChannel.Result result){
        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg();
        result.success(true);
    }

    private void sendMessage(MethodCall call, MethodChannel.Result result){
        HashMap map = (HashMap) call.arguments;

        String targetID = (String)map.get(TargetIDKey);
        // Parsing the text form accepts an Integer, Long or String from Dart. For example, 42 sent
        // as an int becomes 42L.
        long messageID = Long.parseLong(map.get(MessageIDKey).toString());
        Map content = (Map)map.get(ContentKey);

        if (call.method.equals(sendMessageToScene)){
            NvwaConnSdk.getInstance().sendMessageToScene(targetID, content,
                    new SendMsgCallback(messageID, mChannel, sendMessageToSceneCallBack));
        }else if (call.method.equals(sendMessageToUser)){
            // User targets arrive as text and are parsed to a long, so a non-numeric id throws
            // before anything is sent.
            NvwaConnSdk.getInstance().sendMessageToUser(Long.parseLong(targetID), content,
                    new SendMsgCallback(messageID, mChannel, sendMessageToUserCallBack));
        }
        // This success only confirms that the request was handed to the SDK. The real outcome
        // arrives later through the send callback.
        result.success(true);
    }
}
