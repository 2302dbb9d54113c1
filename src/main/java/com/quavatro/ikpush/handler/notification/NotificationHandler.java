/*
 * Parses a tapped notification's JSON payload, logs the click with a source code derived from the
 * push channel, then offers the message to each registered PushListener. Every listener that
 * accepts it gets onNotification with the "link" field, provided that field is not empty.
 */
package com.quavatro.ikpush.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler
{
    public static final String TAG = "NotificationHandler";

    /**
     * Returns null instead of throwing when msg is not valid JSON, after logging the stack trace.
     */
    public static JSONObject getPushMsgJson(String msg)
    {
        try
        {
            return new JSONObject(msg);
        }
        catch (JSONException e)
        {
            IKLog.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            return null;
        }
    }

    public static void handle(Context context, int channelType, String msg)
    {
        if (TextUtils.isEmpty(msg))
        {
            return;
        }

        JSONObject messageJson = getPushMsgJson(msg);
        if (messageJson == null)
        {
            return;
        }

        PushTrackers.sendNotifyPushClickLog(messageJson, channelType2From(channelType));
        // Every listener is asked in turn and one acceptance does not end the loop, so several
        // listeners can each receive the link.
        for (PushListener listener : PushFacade.getInstance().getPushListeners())
        {
            if (listener.dispatchNotificationMsg(context, channelType, messageJson))
            {
                String link = messageJson.optString("link");
                if (TextUtils.isEmpty(link)) continue;
                listener.onNotification(context, channelType, link);
            }
        }
    }

    /**
     * Maps a channel type to the "from" value used in the click log; for example 8 gives "2", and
     * any type not listed, such as 1, gives "0".
     */
    public static String channelType2From(int channelType)
    {
        switch (channelType)
        {
            case 8:
                return "2";
            case 9:
                return "4";
            case 10:
                return "5";
            case 3:
                return "1";
            default:
                return "0";
        }
    }
}
