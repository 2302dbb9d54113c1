/*
 * Static fallback for PushListener's notification dispatch; it ignores the context, type and
 * extras and returns true.
 */
package app.push.defaults;

import android.content.Context;

import com.quavatro.ikpush.PushListener;

import org.json.JSONObject;

public final class PushListenerDefaults {
    /**
     * Default implementation of PushListener.dispatchNotificationMsg.
     */
    public static boolean dispatchNotificationMsg(PushListener listener, Context context, int type, JSONObject extras) {
        return true;
    }
}
