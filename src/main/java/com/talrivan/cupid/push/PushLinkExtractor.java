package com.talrivan.cupid.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLinkExtractor {
    /**
     * Holds one pending link; a newer non-empty link overwrites one that was never read.
     */
    private String pushLink;

    private PushLinkExtractor() {
    }

    /**
     * Holder idiom: INSTANCE is created when PushLinkExtractorHolder is first loaded, which
     * happens on the first call here.
     */
    public static PushLinkExtractor getInstance() {
        return PushLinkExtractorHolder.INSTANCE;
    }

    /**
     * Returns true once a source matches and its data is passed on, even if parsing then finds no
     * link, so true does not guarantee that pushLink was set.
     */
    public boolean extract(Intent intent) {
        String pushType = intent.getStringExtra("pushType");
        if (!TextUtils.isEmpty(pushType)
                && (PushType.VIVO.getName().equals(pushType) || PushType.MEIZU.getName().equals(pushType))) {
            // If the message is missing or its push data is empty, control falls through to the
            // later checks instead of returning.
            PushNotificationMessage pushNotificationMessage = intent.getParcelableExtra("message");
            if (pushNotificationMessage != null && !TextUtils.isEmpty(pushNotificationMessage.getPushData())) {
                extractMiPush(pushNotificationMessage.getPushData());
                return true;
            }
        }
        if (extractHuaweiPush(intent)) {
            return true;
        }
        // An isInkePush intent with an empty link falls through to the appData check.
        boolean isInkePush = intent.getBooleanExtra("isInkePush", false);
        if (isInkePush) {
            String link = intent.getStringExtra("link");
            if (!TextUtils.isEmpty(link)) {
                sendPushLinkIfNotNull(link);
                return true;
            }
        }

        String miPush = intent.getStringExtra("appData");
        if (!TextUtils.isEmpty(miPush)) {
            extractMiPush(miPush);
            return true;
        }
        String cupidDeepLink = intent.getStringExtra("cupidDeepLink");
        if (!TextUtils.isEmpty(cupidDeepLink)) {
            extractCupidDeepLink(cupidDeepLink);
            return true;
        }
        return false;
    }

    public void extractCupidDeepLink(String cupidDeepLink) {
        sendPushLinkIfNotNull(cupidDeepLink);
    }

    /**
     * Gson maps the JSON onto JPushModel and its getData() value is stored. A parse error is
     * caught and printed, and pushLink is left as it was.
     */
    public void extractMiPush(String appData) {
        try {
            JPushModel jPushModel = new Gson().fromJson(appData, JPushModel.class);
            if (jPushModel != null) {
                sendPushLinkIfNotNull(jPushModel.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input is ignored, so this never clears a stored link.
     */
    public void sendPushLinkIfNotNull(String pushLink) {
        if (!TextUtils.isEmpty(pushLink)) {
            this.pushLink = pushLink;
        }
    }

    public boolean extractHuaweiPush(Intent intent) {
        // Only matches when the data URI has the scheme "rong" and isFromPush equals "true". The
        // options extra must then be a JSON object with an appData key. If options is missing or
        // is not valid JSON, the exception is caught and the method returns false.
        if (intent != null && intent.getData() != null && !TextUtils.isEmpty(intent.getData().getScheme()) && intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null && intent.getData().getQueryParameter("isFromPush").equals("true")) {
            String options = intent.getStringExtra("options");
            try {
                JSONObject jsonObject = new JSONObject(options);
                if (jsonObject.has("appData")) {
                    extractMiPush(jsonObject.getString("appData"));
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Read-and-clear: a second call with no new link stored in between returns null.
     */
    public String getPushLinkData() {
        String link = pushLink;
        pushLink = null;
        return link;

    }

    private static final class PushLinkExtractorHolder {
        private static final PushLinkExtractor INSTANCE = new PushLinkExtractor();
    }
}
