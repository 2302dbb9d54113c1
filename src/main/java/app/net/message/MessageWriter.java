/*
 * Outbound encoder that writes an InkeProtocol in the same field order MessageReader reads;
 * serializeMessage produces the same bytes as an array outside the pipeline.
 */
package app.net.message;

import app.conn.InkeProtocol;
import app.types.unsigned.UInt32;
import com.wellara.conn.core.uint.UInt16;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import net.renvatec.codes.HighBitCheck;

/**
 * Writes a frame: the 20-byte head and the body, then the header length and header JSON when the
 * mark has the high bit.
 */
public class MessageWriter extends MessageToByteEncoder<InkeProtocol> {

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeProtocol msg, ByteBuf out) {
        write(msg, out);
    }

    public byte[] serializeMessage(InkeProtocol msg) {
        // getFrameLength only sets the initial capacity; the buffer grows if needed and is
        // released once its bytes are copied out.
        ByteBuf buf = Unpooled.buffer(msg.getFrameLength());
        try {
            write(msg, buf);
            return ByteBufUtil.getBytes(buf);
        } finally {
            buf.release();
        }
    }

    private static void write(InkeProtocol msg, ByteBuf out) {
        // Length fields are recomputed from the body and the header JSON on every write, so values
        // set earlier on the message never reach the wire; a null header JSON gives a zero header
        // length.
        msg.bodyLength = UInt16.ofInt(msg.body.length);
        msg.headerBytes = msg.headerInJson == null ? InkeProtocol.EMPTY_BYTES : msg.headerInJson.getBytes(InkeProtocol.UTF8);
        msg.headLen = UInt32.fromLong(msg.headerBytes.length);
        msg.mark.writeTo(out);
        msg.version.writeTo(out);
        msg.basic.writeTo(out);
        msg.cmd.writeTo(out);
        msg.seq.writeTo(out);
        msg.uid.writeTo(out);
        msg.session.writeTo(out);
        msg.rescode.writeTo(out);
        msg.bodyLength.writeTo(out);
        out.writeBytes(msg.body);
        // Example: a 5-byte body with header JSON "{}" and the high bit set gives 20 + 5 + 4 + 2 =
        // 31 bytes; without the bit, 25.
        if (HighBitCheck.isHighBitSet(msg.mark.toInt())) {
            msg.headLen.writeTo(out);
            out.writeBytes(msg.headerBytes);
        }
    }
}
