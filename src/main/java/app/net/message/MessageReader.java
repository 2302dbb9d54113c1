/*
 * The length-field base class cuts out one whole frame, then decode reads its fixed head field by
 * field into an InkeProtocol, followed by the body and, when the mark's high bit is set, a 4-byte
 * header length and the header bytes.
 */
package app.net.message;

import app.conn.InkeProtocol;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt8;
import com.wellara.conn.core.uint.UInt16;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import net.renvatec.codes.HighBitCheck;

import java.nio.ByteOrder;

/**
 * Cuts frames by the body length at byte 18 (plus the header length after the body when the mark
 * has the high bit) and reads each into an InkeProtocol.
 */
public class MessageReader extends LengthFieldFrameDecoder {

    public MessageReader() {
        // The head fields before the length take 1+2+1+2+2+4+4+2 = 18 bytes, so the 2-byte body
        // length sits at offset 18 and the head ends at byte 20.
        super(ByteOrder.BIG_ENDIAN, 18, 2, 4);
    }

    @Override
    public InkeProtocol decode(ChannelHandlerContext ctx, ByteBuf in) {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        // Null means the buffer does not yet hold a whole frame, so decoding waits for more bytes.
        if (frame == null) {
            return null;
        }
        try {
            InkeProtocol msg = new InkeProtocol();
            msg.mark = UInt8.fromReader(frame);
            msg.version = UInt16.readFrom(frame);
            msg.basic = UInt8.fromReader(frame);
            msg.cmd = UInt16.readFrom(frame);
            msg.seq = UInt16.readFrom(frame);
            msg.uid = UInt32.fromReader(frame);
            msg.session = UInt32.fromReader(frame);
            msg.rescode = UInt16.readFrom(frame);
            msg.bodyLength = UInt16.readFrom(frame);
            msg.body = new byte[msg.bodyLength.unsignedValue()];
            frame.readBytes(msg.body);
            if (HighBitCheck.isHighBitSet(msg.mark.toInt())) {
                msg.headLen = UInt32.fromReader(frame);
                msg.headerBytes = new byte[(int) msg.headLen.toLong()];
                frame.readBytes(msg.headerBytes);
            }
            return msg;
        } finally {
            frame.release();
        }
    }
}
