/*
 * Outbound stage that turns a frame's non-empty text into UTF-8 body bytes and then ciphers the
 * body, so the text is what gets encrypted; handshake frames and empty bodies are sent unciphered.
 */
package app.net.message;

import app.conn.session.Connection;
import app.conn.InkeProtocol;
import app.util.function.Function;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import net.renvatec.codes.MessageCodes;

/**
 * Puts a frame's text into its body and ciphers the body of every frame but the handshake's.
 */
public class MessageEncryptor extends ChannelOutboundHandlerAdapter {

    public final Function<byte[], byte[]> cipher;

    public MessageEncryptor(Connection connection, Function<byte[], byte[]> cipher) {
        this.cipher = cipher;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof InkeProtocol) {
            InkeProtocol frame = (InkeProtocol) msg;
            // A null or empty text leaves the existing body in place, so callers may set the body
            // directly.
            if (frame.text != null && !frame.text.isEmpty()) {
                frame.body = frame.text.getBytes(InkeProtocol.UTF8);
            }
            if (frame.body.length > 0 && !MessageCodes.handshake.equals(frame.cmd)) {
                frame.body = cipher.apply(frame.body);
            }
        }
        super.write(ctx, msg, promise);
    }
}
