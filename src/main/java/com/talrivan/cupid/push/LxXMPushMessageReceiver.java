/*
 * Handles taps on Xiaomi push notifications by starting a VIEW intent whose URI embeds the raw
 * message content under the rong "push_message" path. If the content parses into a PushPayload
 * with non-empty tracker data, three more steps follow. The payload's info data is stored on
 * PushLinkExtractor as the deep link, the tracker id is passed to handlePushWithId, and the id is
 * added to the intent as the "appData" extra.
 */
package com.talrivan.cupid.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.platform.mi.MiMessageReceiver;

import app.push.PushLinkExtractor;
import app.push.PushPayload;

public class LxXMPushMessageReceiver extends MiMessageReceiver {

    public static final String TAG = "LxXMPushMessageReceiver";


    @Override
    public void onNotificationMessageClicked(Context context, final MiPushMessage message) {
        IKLog.i(TAG, "onNotificationMessageClicked: miPushMessage = " + message);
        Gson gson = new Gson();
        // Gson returns null for null or empty content, and the null check below covers that case.
        // In that case the intent still starts, only without "appData".
        PushPayload pushPayload = gson.fromJson(message.getContent(), PushPayload.class);
        Intent distributeIntent = new Intent();
        distributeIntent.setAction(Intent.ACTION_VIEW);
        distributeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri data = Uri.parse(String.format("rong://%s/push_message/%s", context.getPackageName(), message.getContent()));
        distributeIntent.setData(data);
        if (pushPayload != null) {
            String pushId = pushPayload.getTrackerData();
            if (!TextUtils.isEmpty(pushId)) {
                PushPayload.PayloadInfo payloadInfo = pushPayload.getPayloadInfo();
                if (payloadInfo != null) {
                    // The deep link is stored before handlePushWithId runs, and only when payload
                    // info is present.
                    PushLinkExtractor.getInstance().setDeepLink(payloadInfo.getInfoData());
                }
                PushLinkExtractor.getInstance().handlePushWithId(pushId, "");
                distributeIntent.putExtra("appData", pushId);
            }
        }
        // The receiver's Context is not an Activity, so NEW_TASK is required to start an activity
        // from it.
        distributeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(distributeIntent);
    }
}
