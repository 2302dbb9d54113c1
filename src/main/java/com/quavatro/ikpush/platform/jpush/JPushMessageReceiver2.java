/*
 * Receives JPush callbacks and forwards them to the app's push handlers. Custom messages go to
 * PassThroughHandler and a registration id goes to RegisterHelper. An opened notification goes to
 * NotificationHandler when it carries extras, and to the superclass otherwise. Each forward passes
 * 2 as its platform argument.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage cm) {
        super.onMessage(context, cm);
        // Sends the message body when it parses as a JSON object, otherwise the extra field; a
        // body of "hello" fails the parse, so extra is sent.
        PassThroughHandler.handle(context, 2,isValidJson(cm.message)?cm.message:cm.extra);
    }

    /**
     * Returns false for null or empty text and for text that JSONObject rejects, logging the parse
     * stack trace in that case.
     */
    private static boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            IKLog.e("PushUtils", Log.getStackTraceString(e), new Object[0]);
            return false;
        }
        return true;
    }

    @Override
    public void onRegister(Context context, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }

        // One id can be registered both ways: under the uid when it is positive, and by device id
        // when that flag is set.
        if(JPushLoader.sUID>0){
            RegisterHelper.register(context,JPushLoader.sUID,2,s);
        }
        if(JPushLoader.sDeviceId){
            RegisterHelper.registerByDeviceId(context,2,s);
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage nm) {
        if(null!=nm&&!TextUtils.isEmpty(nm.notificationExtras)){
            //有扩展字段 走跳转逻辑
            NotificationHandler.handle(context, 2, nm.notificationExtras);
        }else{
            //没有扩展字段 执行回到应用逻辑
            super.onNotifyMessageOpened(context, nm);
        }
    }
}
