package com.obronix.common.nvwaconnsdk.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Map;

import app.conn.message.SendCallback;

/**
 * Subscription and send contract. A subscribe id is also the key used to route incoming messages
 * to its listener, and each id holds at most one listener.
 */
public interface NvwaConnService {


    /**
     * 注册连接中心监听
     *
     * @param subscribeId        订阅信息hashid即tableid
     * @param connMsgListener    监听对象
     */
    void registerBroadcastConnMsg(String subscribeId,ConnMsgListener connMsgListener);

    /**
     * 注册连接中心监听（全量数据）
     *
     * @param connMsgListener    监听对象
     */
    void registerBroadcastConnMsg(ConnMsgListener connMsgListener);

    /**
     * 发送消息 发给哪个场景
     *
     * @param scene_id 场景id
     * @param content  内容
     */
    void sendMessageToScene(String scene_id,Map<String, Object> content,final SendCallback callback);

    /**
     * 发送消息 发给哪个用户
     *
     * @param user_id 用户ID
     * @param content 内容
     */
    void sendMessageToUser(Long user_id,Map<String, Object> content,final SendCallback callback);

    /**
     * 注销维瓦连接广播监听
     *
     * @param subcriber_id 订阅信息hashid即tableid
     */
    void unRegisterBroadcastConnMsg(String subcriber_id);

    /**
     * 注销维瓦连接广播监听
     */
    void unRegisterBroadcastConnMsg();

}
