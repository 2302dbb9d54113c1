/*
 * Before each outbound InkeProtocol is written, its header gets the largest id from the recent-id
 * cache and then a fresh sequence number, with each step reparsing and reserializing the header
 * string. A failure in either step is logged, and the message is still written with whatever
 * header it had at that point.
 */
package net.renvatec.connection.dedupe;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.text.TextUtils;

import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.ChannelHandlerContext;

import app.conn.InkeProtocol;
import app.net.message.FrameMarker;
import app.net.util.Logger;

/**
 * Stamps each outbound InkeProtocol's JSON header with "max-id" and "xid". Any other message
 * passes through unchanged.
 */
public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter implements FrameMarker {

    /**
     * Static, so every handler instance draws xids from one shared sequence.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);

    public volatile RecentIdCache recentIds;

    public UniqueOutboundHandler(RecentIdCache recentIds) {
        this.recentIds = recentIds;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof InkeProtocol) {
            final InkeProtocol message = (InkeProtocol) msg;
            addMaxId(message);
            addXid(message);
        }
        // Messages that are not InkeProtocol, and messages whose header could not be updated, are
        // forwarded the same way.
        super.write(ctx, msg, promise);
    }

    public void addXid(InkeProtocol message) {
        try {
            final String headerInJson = message.headerInJson;
            final JSONObject header;
            if (TextUtils.isEmpty(headerInJson)) {
                header = new JSONObject();
            } else {
                header = new JSONObject(headerInJson);
            }

            int xid = xidCounter.incrementAndGet();
            // After Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE; resetting to 0 and
            // incrementing again makes the next xid 1, which keeps xids in the range 1 to
            // Integer.MAX_VALUE.
            if (xid < 0) {
                xidCounter.getAndSet(0);
                xid = xidCounter.incrementAndGet();
            }
            header.put("xid", xid);
            message.headerInJson = header.toString();

        } catch (Exception exc) {
            Logger.error("UniqueOutboundHandler", "添加xid发生异常", exc);
        }
    }

    public void addMaxId(InkeProtocol message) {
        // Adds nothing while the cache is empty, so messages written before any id is cached carry
        // no max-id.
        recentIds.maxId().ifPresent(id -> {
            try {
                final String headerInJson = message.headerInJson;
                final JSONObject header;
                if (TextUtils.isEmpty(headerInJson)) {
                    header = new JSONObject();
                } else {
                    header = new JSONObject(headerInJson);
                }
                header.put("max-id", id);
                message.headerInJson = header.toString();

            } catch (Exception exc) {
                Logger.error("UniqueOutboundHandler", "添加max-id发生异常", exc);
            }
        });
    }

}
