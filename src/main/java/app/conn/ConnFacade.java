/*
 * Static entry points that forward every call to the ConnectionManager singleton and keep no state
 * of their own. They start and stop the manager's connection holder, remove a connection or add
 * one by key, and register or unregister message listeners. They also queue a common-message
 * request with fixed retry settings.
 */
package app.conn;

import android.text.TextUtils;

import org.json.JSONObject;

import net.renvatec.codes.MessageCodes;
import app.message.dispatch.MessageListener;
import app.types.unsigned.UInt64;
import app.conn.message.OutgoingRequest;
import app.conn.message.SendCallback;
import app.link.manager.ConnectionManager;

public class ConnFacade {

    public static void sendHeartbeat(long uid) {
        // The uid is wrapped as a UInt64. ConnectionHolder.start creates the connection on first
        // use and then asks it to connect, so calling this again only repeats the connect request.
        ConnectionManager.getInstance().getConnectionHolder().start(UInt64.fromLong(uid));
    }

    public static void refreshServers(String singleUri) {//更新
        // A null or empty uri returns at once and never reaches removeConnection.
        if (TextUtils.isEmpty(singleUri)) return;
        ConnectionManager.getInstance().removeConnection(singleUri);
    }

    public static void stopRefresh() {
        ConnectionManager.getInstance().getConnectionHolder().stop();
    }

    public static void sendRequest(JSONObject payload, SendCallback callback) {
        OutgoingRequest.Builder builder = OutgoingRequest.newBuilder(MessageCodes.commonMessage, payload);

        // The request may be retried up to 3 times, with timeout 5 and retry interval 1.
        // OutgoingRequest decides what units these values use.
        builder.setRetryable(true);
        builder.setRetryTimes(3);
        builder.setTimeout(5);
        builder.setRetryInterval(1);
        builder.setCallback(callback);

        OutgoingRequest request = builder.build();

        ConnectionManager.getInstance().reportEvent(request);
    }

    public static void sendMessage(String gid, String msgId, MessageListener observer) {
        ConnectionManager.getInstance().registerHandler(gid, msgId, observer);
    }

    public static void addListener(MessageListener observer) {
        ConnectionManager.getInstance().unregisterHandler(observer);
    }

    public static boolean hasChannel(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return false;
        }
        // An empty gid gives false without touching the manager. Otherwise the result of
        // addConnection is returned as it is.
        return ConnectionManager.getInstance().addConnection(gid);
    }


}
