/*
 * Turns a launch or push Intent into a single pending link string, which a consumer reads once
 * with consumePendingLink. handleIntent tries the Intent's sources in a fixed order and stops at
 * the first one that claims it, returning true: a parcelable message for two push types, a JSON
 * data extra, a URI push checked by handleRongIntent, a link extra flagged by isInkePush, an
 * appData extra, and finally a cupidDeepLink extra. appData payloads are parsed with Gson into
 * JPushModel, and a message id, when one is present, is appended as msgid. Each successful parse
 * ends in savePendingLink.
 */
package app.push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talrivan.cupid.push.JPushModel;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从推送或外部拉起的 Intent 中解析链接, 通过 {@link #consumePendingLink()} 取出.
 */
public class PushLinkExtractor {

    /**
     * Holds at most one link: each non-empty save replaces it, and consumePendingLink resets it to
     * null.
     */
    public String pendingLink;


    /**
     * Assigned only through setDeepLink; PushPlugin returns it for getPushTrackerData.
     */
    public String deepLink;

    public boolean handleIntent(Intent intent) {
        String pushType = intent.getStringExtra("pushType");
        // The parcelable message is read only when pushType names one of the two PushType values
        // checked here. A missing message, or one with no push data, falls through to the later
        // sources instead of returning.
        if (!TextUtils.isEmpty(pushType) && (PushType.VIVO.getName().equals(pushType) || PushType.MEIZU.getName().equals(pushType))) {
            PushNotificationMessage message = intent.getParcelableExtra("message");
            if (message != null && !TextUtils.isEmpty(message.getPushData())) {
                String msgId = message.getPushId();
                // A non-empty push id is appended to the link as msgid; otherwise the data is
                // parsed without one.
                if (!TextUtils.isEmpty(msgId)) {
                    handlePushWithId(message.getPushData(), msgId);
                } else {
                    handleLegacyPush(message.getPushData());
                }
                return true;
            }
        }
        String data;
        // A non-empty data extra claims the Intent even when its JSON is invalid: the method still
        // returns true, so the later sources are never tried.
        data = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            JSONObject json;

            try {
                json = new JSONObject(data);
                // optString yields an empty string for a missing link key, and savePendingLink
                // then ignores it.
                String link = json.optString("link");
                this.handleDeepLink(link);
                Uri uri = intent.getData();
                // The click log is sent only for Intents whose URI has this one scheme, after the
                // link has been saved.
                if (uri != null && uri.getScheme().equals("inke.luban.push")) {
                    PushTrackers.sendNotifyPushClickLog(json, "5");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return true;
        }
        String link;
        if (this.handleRongIntent(intent)) {
            return true;
        }
        // The link extra counts only when the isInkePush flag is true; an empty link falls through
        // to appData.
        boolean fromPush = intent.getBooleanExtra("isInkePush", false);
        if (fromPush) {
            link = intent.getStringExtra("link");
            if (!TextUtils.isEmpty(link)) {
                this.savePendingLink(link);
                return true;
            }
        }

        link = intent.getStringExtra("appData");
        if (!TextUtils.isEmpty(link)) {
            // rc is parsed as a JSON object whose id becomes the message id. If rc cannot be
            // parsed, the error is logged and the payload is handled without an id.
            String rc = intent.getStringExtra("rc");
            if (!TextUtils.isEmpty(rc)) {
                try {
                    rc = (new JSONObject(rc)).optString("id");
                    this.handlePushWithId(link, rc);
                } catch (JSONException e) {
                    IKLog.e("PushLinkExtractor", Log.getStackTraceString(e), new Object[0]);
                    this.handleLegacyPush(link);
                }
            } else {
                this.handleLegacyPush(link);
            }

            return true;
        } else {
            // Reached only when appData is empty.
            String cupidDeepLink = intent.getStringExtra("cupidDeepLink");
            if (!TextUtils.isEmpty(cupidDeepLink)) {
                this.handleDeepLink(cupidDeepLink);
                return true;
            }
        }

        return false;
    }

    public void handleDeepLink(String deepLink) {
        savePendingLink(deepLink);
    }

    public void savePendingLink(String link) {

        IKLog.i("PushLinkExtractor", "sendPushLinkIfNotNull: " + link, new Object[0]);
        // Null or empty links are dropped, so an earlier pending link survives a parse that yields
        // no data.
        if (!TextUtils.isEmpty(link)) {
            pendingLink = link;
        }

    }

    public boolean handleRongIntent(Intent intent) {
        // The Intent qualifies only if its URI has the checked scheme and an isFromPush query
        // parameter equal to true; anything else returns false before the options extra is read.
        if (intent == null || intent.getData() == null || TextUtils.isEmpty(intent.getData().getScheme())) {
            return false;
        }

        if (!intent.getData().getScheme().equals("rong") || intent.getData().getQueryParameter("isFromPush") == null
                || !intent.getData().getQueryParameter("isFromPush").equals("true")) {
            return false;
        }
        String options = intent.getStringExtra("options");
        try {
            JSONObject object = null;
            object = new JSONObject(options);
            // Only the appData key of the options JSON is used. An object without that key returns
            // false, and so does a missing or invalid options string, which ends in one of the
            // catch blocks.
            if (object.has("appData")) {
                String data = object.getString("appData");
                String rc = intent.getStringExtra("rc");
                if (!TextUtils.isEmpty(rc)) {
                    try {
                        String msgid = new JSONObject(rc).optString("id");
                        handlePushWithId(data, msgid);
                    } catch (JSONException e) {
                        handleLegacyPush(data);
                    }
                } else {
                    handleLegacyPush(data);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void handleLegacyPush(String appData) {
        try {
            // Gson returns null for null or empty input, hence the null check; malformed JSON
            // throws and is caught below.
            JPushModel jPushModel = new Gson().fromJson(appData, JPushModel.class);
            if (jPushModel != null) {
                savePendingLink(jPushModel.getData());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handlePushWithId(String appData, String rongCloudMessageId) {
        try {
            JPushModel jPushModel = new Gson().fromJson(appData, JPushModel.class);
            if (jPushModel != null) {
                // The two parts are always joined with an ampersand. For example, model data
                // page?a=1 with id 42 is saved as page?a=1&msgid=42.
                savePendingLink(String.format("%s&msgid=%s", jPushModel.getData(), rongCloudMessageId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String consumePendingLink() {
        // Read-and-clear makes each link deliverable once; another call returns null until the
        // next save.
        String tmpLink = pendingLink;
        pendingLink = null;
        return tmpLink;
    }

    public static PushLinkExtractor getInstance() {
        return InstanceHolder.getInstance();
    }

    public static final class InstanceHolder {

        public static final PushLinkExtractor INSTANCE = new PushLinkExtractor();

        public static PushLinkExtractor getInstance() {
            return INSTANCE;
        }
    }
}
