/*
 * Drops inbound InkeProtocol frames whose JSON header carries a "msg-id" already held in the
 * recent-id cache, and passes all other frames on. Frames without a readable id are never treated
 * as duplicates, and each id that is checked is recorded in the cache as a side effect.
 */
package net.renvatec.connection.dedupe;

import android.text.TextUtils;

import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.Optional;

import org.json.JSONObject;

import app.conn.InkeProtocol;
import app.net.message.FrameMarker;
import app.net.util.Logger;

public class UniqueInboundHandler extends SimpleChannelInboundHandler<InkeProtocol> implements FrameMarker {

    /**
     * Returns Optional.empty() when the header is empty, has no "msg-id", or fails to parse. Parse
     * errors are logged, not thrown.
     */
    public static Optional<Long> extractMsgId(InkeProtocol message) {
        try {
            final String headerInJson = message.headerInJson;
            if (TextUtils.isEmpty(headerInJson)) {
                return Optional.empty();
            }
            JSONObject object = new JSONObject(headerInJson);
            if (!object.has("msg-id")) {
                return Optional.empty();
            }
            // getLong also throws if the value is not numeric, and the catch below turns that into
            // an empty result.
            return Optional.of(object.getLong("msg-id"));
        } catch (Exception exc) {
            Logger.error("UniqueInboundHandler", "获取 msgId failed", exc);
            return Optional.empty();
        }
    }

    public volatile RecentIdCache recentIds;

    public UniqueInboundHandler(RecentIdCache recentIds) {
        this.recentIds = recentIds;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (!isDuplicate(msg)) {
            // Only non-duplicates reach the next handler; duplicates are logged and stop here.
            ctx.fireChannelRead(msg);
        } else {
            Logger.debug("UniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }
    }

    public boolean isDuplicate(InkeProtocol message) {
        // 取出 msg id，如果为空，则忽略
        final Optional<Long> msgId = extractMsgId(message);
        if (msgId.isPresent()) {
            // addIfAbsent returns true when the id was already cached and otherwise records it, so
            // the first frame with an id passes and a later frame with the same id is dropped
            // while that id stays in the cache.
            if (recentIds.addIfAbsent(msgId.get())) {
                return true;
            }
        }
        return false;
    }

}
