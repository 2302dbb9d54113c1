/*
 * Runs push delivery with server acknowledgement. It listens on a connection, publishes incoming
 * push messages through PushNotifier, and sends an ack frame for messages that ask for one.
 * Messages that need an ack are held in pendingAcks, keyed by taskid. They are published only when
 * a pushSuccess reply names that taskid. A failed ack send drops them, and so does the start of a
 * new connect. An optional PushAckListener is told when held messages arrive, how the ack send
 * turned out, and which taskids the server confirmed.
 */
package net.renvatec.connection.push;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import net.renvatec.codes.MessageCodes;
import net.renvatec.codes.SignFlags;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class PushHandler implements ConnectListener {

    /**
     * Shared instance returned by getInstance. Its connection and listener are set on this object
     * by setConnection and setOnPushAckStatusChangedListener.
     */
    public static PushHandler INSTANCE = new PushHandler();

    /**
     * Holds ack-needing messages from their arrival until a pushSuccess reply names their taskid
     * or the ack send fails. A repeated taskid overwrites the earlier message.
     */
    public Map<String, JSONObject> pendingAcks = new ConcurrentHashMap<>();

    public Connection connection;
    public volatile PushAckListener listener;

    public void setOnPushAckStatusChangedListener(PushAckListener listener) {
        this.listener = listener;
    }

    public static PushHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void onConnectStart() {
        // A new connect empties the map, so messages still waiting for confirmation are never
        // published once a reconnect starts.
        pendingAcks.clear();
    }

    @Override
    public void onChannelRead(final InkeProtocol message) {
        if (MessageCodes.pushReply.equals(message.cmd)) {
            Logger.info("Push", "收到推送消息~");
            // When the frame's basic field differs from flagOne, the ack path is skipped and every
            // parsed message is published at once, whatever its needack value.
            if (!SignFlags.flagOne.equals(message.basic)) {
                CommonUtils.parseJsonMessages(message.text, obj -> PushNotifier.getInstance().publish(obj));
                return;
            }
            final List<String> needAckList = new ArrayList<>();
            CommonUtils.parseJsonMessages(message.text, obj -> {
                // A message with needack true but an empty or missing taskid is neither held nor
                // published.
                if (obj.optBoolean("needack", false)) {
                    String taskId = obj.optString("taskid");
                    if (!TextUtils.isEmpty(taskId)) {
                        needAckList.add(taskId);
                        pendingAcks.put(taskId, obj);
                    }
                } else {
                    PushNotifier.getInstance().publish(obj);
                }
            });
            if (!needAckList.isEmpty()) {
                Logger.info("Push", "needAckList = " + needAckList.toString());

                if (listener != null) {
                    // connection must already be set through setConnection before an ack-needing
                    // frame arrives; the uid reported here is read from its user.
                    listener.onPushArrive(connection.getUser().value, needAckList);
                }

                String payload = buildAckJson(needAckList);

                // The ack goes out as a pushNotice request that reuses the incoming frame's JSON
                // header and carries flagOne. Its body is the taskid array from buildAckJson.
                InkeProtocol req = connection.buildRequest(MessageCodes.pushNotice);
                req.basic = SignFlags.flagOne;
                req.headerInJson = message.headerInJson;
                req.body = CommonUtils.toBytes(payload);

                connection.writeRequest(req, new Connection.SendCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.warn("Push", "推送ACK消息发送完成");

                        if (listener != null) {
                            listener.onSendSynResult(connection.getUser().value, needAckList, 0, null);
                        }
                    }

                    @Override
                    public void onFail(int code, Throwable cause) {
                        Logger.error("Push", "推送ACK消息发送失败，code: " + code, cause);
                        // Dropping the held messages here means a later pushSuccess for these
                        // taskids publishes nothing for them.
                        for (String taskId : needAckList) {
                            pendingAcks.remove(taskId);
                        }

                        if (listener != null) {
                            listener.onSendSynResult(connection.getUser().value, needAckList, 1, cause);
                        }
                    }
                });
            }
        } else if (MessageCodes.pushSuccess.equals(message.cmd)) {
            final List<String> taskList = new ArrayList<>();
            CommonUtils.parseJsonMessages(message.text, obj -> {
                String taskId = obj.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    taskList.add(taskId);
                    // Only ids still held are published. A repeated confirmation, or one for an id
                    // that was never held, is logged and reported to the listener but publishes
                    // nothing.
                    if (pendingAcks.containsKey(taskId)) {
                        JSONObject msg = pendingAcks.remove(taskId);
                        PushNotifier.getInstance().publish(msg);
                    }
                }
            });
            Logger.info("Push", "收到推送ACK响应，taskList = " + taskList.toString());

            if (listener != null) {
                listener.onRevAckResult(connection.getUser().value, taskList);
            }
        }
    }

    public PushHandler setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    /**
     * Wraps each taskid in its own object. For ids "a" and "b" the array is
     * [{"taskid":"a"},{"taskid":"b"}], and an empty iterable gives an empty array.
     * connection.buildArrayPayload then turns the array into the sent string, so connection must
     * be set first.
     */
    public final String buildAckJson(Iterable<String> taskIdList) {
        final JSONArray array = new JSONArray();
        for (String taskId : taskIdList) {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("taskid", taskId);
                array.put(obj);
            } catch (JSONException e) {
                throw new RuntimeException("impossible", e);
            }
        }

        return connection.buildArrayPayload(array);
    }

    /**
     * 推送ACK状态变化通知
     */
    public interface PushAckListener {
        /**
         * 推送消息到达
         * @param uid       用户id
         * @param taskList  任务id
         */
        void onPushArrive(long uid, List<String> taskList);

        /**
         * 返回推送任务处理结果（发送时）
         * @param uid       用户id
         * @param taskList  推送任务
         * @param error     0表示发送成功，1表示发送失败
         * @param cause     异常信息
         */
        void onSendSynResult(long uid, List<String> taskList, int error, Throwable cause);

        /**
         * 返回推送任务处理结果（接收时）
         * @param uid       用户id
         * @param taskList  推送任务
         */
        void onRevAckResult(long uid, List<String> taskList);
    }
}
