/*
 * Keeps a map from subscription id to one listener, subscribes each new id on the connection
 * service, and keeps a single shared observer attached to the connection data center while the map
 * is non-empty. Incoming messages reach that observer, which picks a listener by the message's
 * liveid, falling back to its userid, then splits the ms array into items and hands each item to
 * that listener together with the event name. Outgoing messages get a broadcast type, are
 * serialized through Gson into a JSONObject and passed to the connection service's send. On logout
 * every stored id is unregistered, and the last removal also detaches the observer.
 */
package com.obronix.common.nvwaconnsdk.impl;

import java.util.Optional;

import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.entity.NvwaConnMessageBodyEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.conn.message.SendCallback;
import app.message.dispatch.MessageListener;
import framework.support.service.ServiceRegistry;

public class NvwaConnServiceImpl implements NvwaConnService {


    /**
     * Holds at most one listener per id; registering an id that is already present keeps the first
     * listener. A concurrent map, so the logout loop can remove entries while it iterates.
     */
    public Map<String, ConnMsgListener> mapConnMsgListener = new ConcurrentHashMap<>();
    // 用来在登陆状态改变时候 取消订阅
    public NvwaLoginLoginStateListener stateListener = new NvwaLoginLoginStateListener();
    /**
     * One observer object is reused for every subscription, so the data-center register and
     * unregister calls always refer to the same instance.
     */
    public BroadcastMsgObserver broadcastMsgObserver = new BroadcastMsgObserver();
    /**
     * True while broadcastMsgObserver is attached to the data center; set on the first
     * subscription and cleared when the last id is removed.
     */
    public AtomicBoolean mRegistered = new AtomicBoolean();
    /**
     * Reads b.ev from a message; {"b":{"ev":"x"}} gives x, and a message without b, or a b without
     * ev, gives an empty string.
     */
    public static String getEvent(JSONObject top) {
        return Optional.ofNullable(top.optJSONObject("b"))
                .map((msg) -> msg.optString("ev"))
                .orElse("");
    }

    /**
     * Each element of ms is turned into a MsgItemResEntity by Gson, stamped with the top-level
     * liveid and delivered separately, so a message with three items gives three onHandleMessage
     * calls that share one event.
     */
    private void notifyConnMsgListener(JSONObject json, ConnMsgListener connMsgListener) throws JSONException {
        String event = getEvent(json);
        String liveid = json.optString("liveid");
        JSONArray msgArray = json.optJSONArray("ms");
        // A missing ms field, or one that is not an array, delivers nothing.
        if (msgArray != null) {
            for (int i = 0; i < msgArray.length(); i++) {
                JSONObject item = (JSONObject) msgArray.get(i);
                if (item != null) {
                    MsgItemResEntity res = GsonManager.getInstance().fromJson(item.toString(), MsgItemResEntity.class);
                    res.liveid = liveid;
                    connMsgListener.onHandleMessage(event, res);
                }
            }
        }
    }

    /**
     * 发送消息
     *
     * @param message  消息
     * @param callback 发送结果回调
     */
    private void sendMessage(ConnMessageEntity message, SendCallback callback) {
        JSONObject jsonObject = null;
        try {

            // The Gson text is parsed back into org.json form because the connection service's
            // send takes a JSONObject.
            jsonObject = new JSONObject(GsonManager.getInstance().toJson(message));
            IKLog.i(TAG,"sendMessage:"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            ServiceRegistry.getInstance().getService(NewConnectionService.class).send(jsonObject, callback);
        } else {
            // A failed conversion reports code -2 to the callback instead of sending; with a null
            // callback the failure is only printed.
            if (callback != null) {
                callback.onFail(-2, new Throwable("params convert json failed!"));
            }
        }
    }

    public static final String TAG = "NvwaConnSdk";
    public static final  String ALL_SUBCRIBE_ID = "global";
    public NvwaConnServiceImpl() {
        // Every instance registers its listener here, so every instance created reacts to logout.
        LoginStateObserverManager.getInstance().addLoginStateListener(stateListener);
    }

    /**
     * 订阅数据变更回调
     */
    public class BroadcastMsgObserver implements MessageListener {

        private BroadcastMsgObserver() {
        }

        @Override
        public void onNewMsg(JSONObject body) {
            try {
                IKLog.i(TAG,"onNewMsg:"+body.toString());
                String liveid = body.optString("liveid");
                // Lookup goes liveid first, then userid; a body whose liveid has no entry but
                // whose userid is 42 goes to the listener stored under 42. A body matching neither
                // is dropped, and the listener under the global id is reached only when one of
                // these fields equals that id.
                ConnMsgListener connMsgListener = mapConnMsgListener.get(liveid);
                if (connMsgListener == null){
                    String userid = body.optString("userid");
                    connMsgListener = mapConnMsgListener.get(userid);
                }
                if (connMsgListener != null){
                    notifyConnMsgListener(body,connMsgListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class NvwaLoginLoginStateListener implements LoginStateListener{

        private NvwaLoginLoginStateListener() {
        }

        @Override
        public void onLoginOut() {
            // Each entry is removed through unRegisterBroadcastConnMsg while iterating, which the
            // concurrent map's iterator tolerates; the last removal also detaches the observer.
            Iterator<?> iter = mapConnMsgListener.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                unRegisterBroadcastConnMsg(key);
            }
        }

    }


    @Override
    public void registerBroadcastConnMsg(String subscribeId, ConnMsgListener connMsgListener) {
        IKLog.i(TAG,"registerBroadcastConnMsg:"+"subscribeID---"+subscribeId);
        // Only a new id is stored and subscribed; a repeat registration neither replaces the
        // listener nor subscribes again.
        if(mapConnMsgListener.get(subscribeId) == null) {
            mapConnMsgListener.put(subscribeId, connMsgListener);
            ServiceRegistry.getInstance().getService(NewConnectionService.class).subscribe(subscribeId);
        }
        // Attaches the observer on the first subscription, and again after any point where the map
        // had emptied.
        if (!mRegistered.get()){
            ServiceRegistry.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(broadcastMsgObserver);
            mRegistered.set(true);
        }
    }

    @Override
    public void sendMessageToScene(String scene_id, Map<String, Object> content, SendCallback callback) {
        NvwaConnMessageBodyEntity messageBodyEntity = new NvwaConnMessageBodyEntity(content);
        // Scene messages use broadcast type nvwa.c.bd and carry the scene id, and the body wraps
        // only the content.
        ConnMessageEntity.Broadcast broadcast = new ConnMessageEntity.Broadcast("nvwa.c.bd");
        ConnMessageEntity message = new ConnMessageEntity(broadcast,scene_id,messageBodyEntity);
        sendMessage(message,callback);
    }

    @Override
    public void sendMessageToUser(Long user_id, Map<String, Object> content, SendCallback callback) {
        ArrayList<Long> userIds = new ArrayList<>();
        userIds.add(user_id);
        NvwaConnMessageBodyEntity messageBodyEntity = new NvwaConnMessageBodyEntity(userIds,content);
        // User messages use nvwa.c.thin, put the single user id into a one-element list inside the
        // body, and pass an empty scene id.
        ConnMessageEntity.Broadcast broadcast = new ConnMessageEntity.Broadcast("nvwa.c.thin");
        ConnMessageEntity message = new ConnMessageEntity(broadcast,"",messageBodyEntity);
        sendMessage(message,callback);
    }

    @Override
    public void unRegisterBroadcastConnMsg(String subcriber_id) {
        IKLog.i(TAG,"unRegisterBroadcastConnMsg:"+"subscribeID---"+subcriber_id);
        // Unknown ids are ignored, so a second call for the same id does not unsubscribe again.
        if (mapConnMsgListener.get(subcriber_id) != null) {
            ServiceRegistry.getInstance().getService(NewConnectionService.class).unsubscribe(subcriber_id);
            mapConnMsgListener.remove(subcriber_id);
            // When the last id is gone, the shared observer is detached and mRegistered is
            // cleared, so the next register attaches it again.
            if(mapConnMsgListener.size() == 0){
                ServiceRegistry.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(broadcastMsgObserver);
                mRegistered.set(false);
            }
        }
    }

    @Override
    public void registerBroadcastConnMsg(ConnMsgListener connMsgListener) {
        registerBroadcastConnMsg(ALL_SUBCRIBE_ID,connMsgListener);
    }

    @Override
    public void unRegisterBroadcastConnMsg() {
        unRegisterBroadcastConnMsg(ALL_SUBCRIBE_ID);
    }
}
