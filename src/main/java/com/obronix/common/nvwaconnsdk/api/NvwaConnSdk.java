/*
 * Gives callers one shared entry point to the connection broadcast service: a singleton looks up
 * NvwaConnService from the service registry in its constructor and forwards every register, send
 * and unregister call to it unchanged. The lookup happens only once per instance, so the provider
 * must already be registered, as the component's beforeAppCreate does, before getInstance is first
 * called.
 */
package com.obronix.common.nvwaconnsdk.api;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Map;

import app.conn.message.SendCallback;
import framework.support.service.ServiceRegistry;

public class NvwaConnSdk {
    public NvwaConnService mNvwaConnService;

    /**
     * getInstance returns whatever singleton.get yields, and create is the place where the
     * registry lookup in the constructor runs.
     */
    public static Singleton<NvwaConnSdk> singleton = new Singleton<NvwaConnSdk>() {
        @Override
        public NvwaConnSdk create() {
            return new NvwaConnSdk();
        }
    };

    private NvwaConnSdk(){
        // The reference is kept for the life of this object and is never looked up again, so later
        // registry changes are not seen here.
        mNvwaConnService = ServiceRegistry.getInstance().getService(NvwaConnService.class);
    }

    public static NvwaConnSdk getInstance(){
        return singleton.get();
    }

    /**
     * 注册连接中心监听
     *
     * @param subscribeId        订阅信息hashid即tableid
     * @param connMsgListener    监听对象
     */
    public void registerBroadcastConnMsg(String subscribeId,ConnMsgListener connMsgListener){
        mNvwaConnService.registerBroadcastConnMsg(subscribeId,connMsgListener);
    }

    /**
     * 注册连接中心监听（全量数据）
     *
     * @param connMsgListener    监听对象
     */
    public void registerBroadcastConnMsg(ConnMsgListener connMsgListener){
        // Registers under the implementation's fixed global id, so it shares the same listener map
        // and the same one-listener-per-id rule as the id-based overload.
        mNvwaConnService.registerBroadcastConnMsg(connMsgListener);
    }

    /**
     * 发送消息 发给哪个场景
     *
     * @param scene_id 场景id
     * @param content  内容
     */
    public void sendMessageToScene(String scene_id, Map<String, Object> content,SendCallback callback) {
        mNvwaConnService.sendMessageToScene(scene_id,content,callback);
    }

    /**
     * 发送消息 发给哪个用户
     *
     * @param user_id 用户ID
     * @param content 内容
     */
    public void sendMessageToUser(Long user_id, Map<String, Object> content,final SendCallback callback) {
        mNvwaConnService.sendMessageToUser(user_id,content,callback);
    }

    /**
     * 注销维瓦连接广播监听
     *
     * @param subcriber_id 订阅信息hashid即tableid
     */
    public void unRegisterBroadcastConnMsg(String subcriber_id){
        mNvwaConnService.unRegisterBroadcastConnMsg(subcriber_id);
    }

    /**
     * 注销维瓦连接广播监听
     */
    public  void unRegisterBroadcastConnMsg(){
        // Removes only the global subscription; listeners registered under other ids stay
        // subscribed.
        mNvwaConnService.unRegisterBroadcastConnMsg();
    }

}
