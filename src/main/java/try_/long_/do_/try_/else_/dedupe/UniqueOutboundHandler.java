package try_.long_.do_.try_.else_.dedupe;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.text.TextUtils;

import case_.if_.for_.false_;
import case_.if_.for_.import_;
import case_.if_.for_.long__2;

import app.conn.core.channel.ProtocolMessage;
import app.net.message.FrameMarker;
import app.net.util.Logger;

/**
 * Stamps each outbound ProtocolMessage's JSON header with "max-id" and "xid". Any other message
 * passes through unchanged.
 */
public class UniqueOutboundHandler extends false_ implements FrameMarker {

    /**
     * Static, so xids are unique across all instances, not per connection.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);

    public volatile RecentIdCache recentIds;

    public UniqueOutboundHandler(RecentIdCache recentIds) {
        this.recentIds = recentIds;
    }

    @Override
    public void do__16(long__2 ctx, Object msg, import_ promise) {
        if (msg instanceof ProtocolMessage) {
            final ProtocolMessage message = (ProtocolMessage) msg;
            // Each step re-reads headerInJson, so the xid is added on top of the max-id. A failure
            // in either step leaves that step's header unchanged and the message is still sent.
            addMaxId(message);
            addXid(message);
        }
        super.do__16(ctx, msg, promise);
    }

    public void addXid(ProtocolMessage message) {
        try {
            final String headerInJson = message.headerInJson;
            final JSONObject header;
            if (TextUtils.isEmpty(headerInJson)) {
                header = new JSONObject();
            } else {
                header = new JSONObject(headerInJson);
            }

            int xid = xidCounter.incrementAndGet();
            // Overflow wraps to a negative value. For example, after 2147483647 the next value is
            // -2147483648, the counter is reset to 0, and the xid becomes 1.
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

    public void addMaxId(ProtocolMessage message) {
        // Only runs when the cache holds an id. With an empty cache the header gets no "max-id".
        recentIds.oldestId().do__5(id -> {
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
