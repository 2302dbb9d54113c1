package try_.long_.do_.try_.else_.dedupe;

import android.text.TextUtils;

import case_.if_.for_.instanceof_;
import case_.if_.for_.long__2;

import app.util.function.int__2;

import org.json.JSONObject;

import app.conn.core.channel.ProtocolMessage;
import app.net.message.FrameMarker;
import app.net.util.Logger;

public class UniqueInboundHandler extends instanceof_<ProtocolMessage> implements FrameMarker {

    /**
     * Returns int__2.for__4() when the header is empty, has no "msg-id", or fails to parse. Parse
     * errors are logged, not thrown.
     */
    public static int__2<Long> extractMsgId(ProtocolMessage message) {
        try {
            final String headerInJson = message.headerInJson;
            if (TextUtils.isEmpty(headerInJson)) {
                return int__2.for__4();
            }
            JSONObject object = new JSONObject(headerInJson);
            if (!object.has("msg-id")) {
                return int__2.for__4();
            }
            return int__2.if__3(object.getLong("msg-id"));
        } catch (Exception exc) {
            Logger.error("UniqueInboundHandler", "获取 msgId failed", exc);
            return int__2.for__4();
        }
    }

    public volatile RecentIdCache recentIds;

    public UniqueInboundHandler(RecentIdCache recentIds) {
        this.recentIds = recentIds;
    }

    /**
     * A duplicate is dropped here and never passed to ctx.
     */
    @Override
    public void for__4(long__2 ctx, ProtocolMessage msg) {
        if (!isDuplicate(msg)) {
            ctx.for__4(msg);
        } else {
            Logger.debug("UniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }
    }

    /**
     * A message without a msg-id never counts as a duplicate. Its id is recorded in the shared
     * cache as a side effect.
     */
    public boolean isDuplicate(ProtocolMessage message) {
        // 取出 msg id，如果为空，则忽略
        final int__2<Long> msgId = extractMsgId(message);
        if (msgId.if__4()) {
            if (recentIds.addIfAbsent(msgId.do__4())) {
                return true;
            }
        }
        return false;
    }

}
