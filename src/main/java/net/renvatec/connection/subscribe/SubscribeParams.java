/*
 * Describes one subscription and packs it into the binary frame used as a subscribe request body.
 * forLiveId takes the topic from the live id. encode writes the action, then domain, group, topic
 * and liveId, each preceded by its byte length as a UInt16.
 */
package net.renvatec.connection.subscribe;

import com.wellara.conn.core.uint.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import app.net.util.CommonUtils;

public final class SubscribeParams {

    public static SubscribeParams forLiveId(String liveId) {
        SubscribeParams p = new SubscribeParams();
        p.liveId = liveId;
        // The topic ends with at most the last two characters of the id: "12345" gives "topic_45",
        // and "7" gives "topic_7".
        p.topic = "topic_" + lastTwoChars(liveId);
        return p;
    }

    public static String lastTwoChars(String str) {
        int len = str.length();
        // Strings of two characters or fewer are returned whole; a null str throws
        // NullPointerException.
        return len <= 2 ? str : str.substring(len - 2, len);
    }

    public String domain = "domain";
    public String group = "group";
    /**
     * These defaults are sent unless a caller overrides them; liveId stays null unless it is set,
     * as forLiveId does.
     */
    public String topic = "";
    public String liveId;

    @Override
    public String toString() {
        return "SubscribeParams{" +
                "domain='" + domain + '\'' +
                ", group='" + group + '\'' +
                ", topic='" + topic + '\'' +
                ", liveid='" + liveId + '\'' +
                '}';
    }

    /**
     * 按二进制协议组包，用于网络IO
     *
     * @return frame to send
     */
    public static byte[] encode(UInt16 action, SubscribeParams params) {
        final byte[] domain = CommonUtils.toBytes(params.domain);
        final UInt16 domain_len = UInt16.ofInt(domain.length);

        final byte[] group = CommonUtils.toBytes(params.group);
        final UInt16 group_len = UInt16.ofInt(group.length);

        final byte[] topic = CommonUtils.toBytes(params.topic);
        final UInt16 topic_len = UInt16.ofInt(topic.length);

        final byte[] liveid = CommonUtils.toBytes(params.liveId);
        final UInt16 liveid_len = UInt16.ofInt(liveid.length);

        // 10 bytes cover the action and the four length prefixes, five 16-bit fields, on top of
        // the four string lengths. The buffer can still grow as bytes are written.
        final ByteBuf b = Unpooled.buffer(10 + domain_len.unsignedValue() + group_len.unsignedValue() + topic_len.unsignedValue() +
                liveid_len.unsignedValue());
        // The field order here is the wire layout, so a reader must parse the fields in this same
        // sequence.
        action.writeTo(b);

        domain_len.writeTo(b);
        b.writeBytes(domain);

        group_len.writeTo(b);
        b.writeBytes(group);

        topic_len.writeTo(b);
        b.writeBytes(topic);

        liveid_len.writeTo(b);
        b.writeBytes(liveid);

        // getBytes copies the readable bytes out, so releasing the buffer right after does not
        // affect the returned frame.
        final byte[] frame = ByteBufUtil.getBytes(b);
        b.release();
        return frame;
    }
}
