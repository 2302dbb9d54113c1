/*
 * Turns JSON messages from NewConnectionService into pooled ConnMessage objects and broadcasts
 * them through java.util.Observable. The constructor installs a default ConnectionInterface,
 * subscribes a listener that passes on only messages accepted by the subclass's filterMsg, and
 * creates the ConnMsgObserver. Listeners are registered on that observer, but it is notified only
 * after startListenerConnMsg adds it. Each message goes back to the pool once notifyObservers
 * returns, so observers must not keep it.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;

import app.util.function.Function;
import support.util.function.OptionalValue;
import app.message.dispatch.MessageListener;
import framework.support.service.ServiceRegistry;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsConnMsgCenterManager extends Observable {

    /**
     * Sample payload that sendTestMsg uses when given null or empty text; getEvent returns "s.m"
     * for it, read from "b"."ev".
     */
    public static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";

    /**
     * Assigned at the end of the constructor; registration, unregistration and clearing of
     * listeners all go through it.
     */
    public ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {

        // Runs before mConnMsgObserver is assigned and places a reference to this instance in the
        // global ConnImplManager, whose registrations then reach this manager.
        setDefaultImpl();

        // NewConnectionService must already be registered, as
        // NewConnectionComponent.beforeAppCreate does, because the result is used without a null
        // check.
        NewConnectionService mConnectionService = ServiceRegistry.getInstance().getService(NewConnectionService.class);
        mConnectionService.registerMsgDataCenterObserver(new MessageListener() {
            @Override
            public void onNewMsg(JSONObject msg) {
                // filterMsg is evaluated here and again on the next line, so subclass
                // implementations should give the same answer without side effects.
                String tag = "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg);
                if (filterMsg(msg)) {
                    final String event = getEvent(msg);
                    String tag1 = "onNewMsg() event: " + event;
                    // The message comes from the pool and is released inside onMessage after all
                    // observers have run.
                    ConnMessage message = ConnMessage.obtain(event, msg);
                    String tag2 = "onNewMsg() msg: " + msg;
                    onMessage(message);
                }
            }
        });

        mConnMsgObserver = new ConnMsgObserver();
    }

    /**
     * 获取消息类型
     *
     * @param jObj 解析的数据
     * @return String
     */
    public static String getEvent(JSONObject jObj) {
        // Returns "" when "b" is missing, and optString also yields "" when "b" has no "ev"; for
        // example, {"b":{"ev":"x"}} gives "x".
        return OptionalValue.ofNullable(jObj.optJSONObject("b")).
                map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject json) {
                        return json.optString("ev");
                    }
                }).orElse("");
    }

    /**
     * 执行通知逻辑，在新消息产生时推送到具体的Observable方法中。
     *
     * @param message 消息
     */
    private void onMessage(ConnMessage message) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag after each call, so it must be set before every notification.
        setChanged();
        try {
            notifyObservers(message);
        } finally {
            // Release happens even when an observer throws, so the pooled instance is always
            // returned and its fields are cleared.
            message.release();
        }
    }

    /**
     * Routes ConnectionInterface.registerConnection calls to this manager, so callers can register
     * listeners without a direct reference to it.
     */
    private void setDefaultImpl() {
        ConnImplManager.getInstance().setConnectionInterface(new ConnectionInterface() {
            @Override
            public void registerConnection(ConnMsgListener connMsgListener) {
                registerMsgObserver(connMsgListener);
            }
        });
    }

    /**
     * 判断是否通过消息
     *
     * @param msg 消息Json对象
     * @return boolean
     */
    public abstract boolean filterMsg(JSONObject msg);

    /**
     * Removes the listeners but leaves the observer attached to this Observable.
     */
    public void endListenerConnMsg() {
        mConnMsgObserver.clearAllListener();
    }

    public void registerMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.registerListener(connMsgListener);
    }

    /**
     * Skips filterMsg and delivers the message synchronously on the calling thread.
     */
    public void sendTestMsg(String js) {

        String str = js;
        if (TextUtils.isEmpty(str)) {
            str = TEST_JSON;
        }

        JSONObject testJObj = null;
        try {
            testJObj = new JSONObject(str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConnMessage message = ConnMessage.obtain(getEvent(testJObj), testJObj);
        String tag = "onNewMsg() msg: " + testJObj + " Thread = "+ Thread.currentThread().getName();
        onMessage(message);
    }

    public void startListenerConnMsg() {
        // Observable.addObserver ignores an observer that is already present, so repeated calls do
        // not cause duplicate notifications.
        addObserver(mConnMsgObserver);
    }

    public void unRegisterMsgObserver(ConnMsgListener connMsgListener) {
        mConnMsgObserver.unRegisterListener(connMsgListener);
    }
}
