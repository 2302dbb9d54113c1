/*
 * Inbound pipeline stage that replaces a frame's body with its deciphered bytes and sets the text
 * from them as UTF-8. Empty bodies and handshake frames pass untouched, and objects other than
 * InkeProtocol are forwarded as they are.
 */
package app.net.message;

import app.conn.session.Connection;
import app.conn.InkeProtocol;
import app.util.function.Function;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.renvatec.codes.MessageCodes;

/**
 * Deciphers the body of every read frame but the handshake's; a frame it cannot decipher goes on
 * as read, and a DecryptFailure event reports it.
 */
public class MessageDecryptor extends ChannelInboundHandlerAdapter {

    public final Connection connection;
    public final Function<byte[], byte[]> cipher;

    public MessageDecryptor(Connection connection, Function<byte[], byte[]> cipher) {
        this.connection = connection;
        this.cipher = cipher;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof InkeProtocol) {
            InkeProtocol frame = (InkeProtocol) msg;
            if (frame.body.length > 0 && !MessageCodes.handshake.equals(frame.cmd)) {
                try {
                    frame.body = cipher.apply(frame.body);
                    frame.text = new String(frame.body, InkeProtocol.UTF8);
                } catch (Exception e) {
                    connection.fireUserEvent(new DecryptFailure(frame, e));
                }
            }
        }
        ctx.fireChannelRead(msg);
    }

    /**
     * Extends DecodeFailure so handlers that match decode failures also receive decipher failures.
     */
    public static class DecryptFailure extends MsgBodyDecoder.DecodeFailure {
        public DecryptFailure(InkeProtocol message, Throwable cause) {
            super(message, cause);
        }
    }
}
