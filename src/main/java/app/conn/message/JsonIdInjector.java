/*
 * Stores a request id under "id" in the nested "b" object of outgoing JSON, and recognises replies
 * whose "b.id" equals the request's msgId. INSTANCE is the default matcher that MsgSender uses.
 */
package app.conn.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIdInjector implements ResponseMatcher {

    public static final JsonIdInjector INSTANCE = new JsonIdInjector();

    @Override
    public void stampId(OutgoingRequest request, String msgId) {
        putId(msgId, request.json);
    }

    public final void putId(String msgId, JSONObject json) {
        // JSON without a "b" object is left unchanged and gets no id.
        JSONObject b = json.optJSONObject("b");
        if (b != null) {
            try {
                b.put("id", msgId);
            } catch (JSONException e) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    public final String readId(JSONObject msg) {
        JSONObject b = msg.optJSONObject("b");
        // Gives null when "b" is missing, and an empty string when "b" has no "id".
        String id = b != null ? b.optString("id") : null;
        return id;
    }

    @Override
    public boolean matches(OutgoingRequest request, JSONObject msg) {
        return TextUtils.equals(request.msgId, readId(msg));
    }
}
