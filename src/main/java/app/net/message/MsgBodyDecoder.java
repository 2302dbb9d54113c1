/*
 * Inbound stage that decodes a frame's header bytes and body as UTF-8 into its header JSON and
 * text; any exception while doing so is reported as a DecodeFailure user event.
 */
package app.net.message;

import app.conn.session.Connection;
import app.conn.InkeProtocol;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Fills a read frame's header JSON and text from its bytes.
 */
public class MsgBodyDecoder extends ChannelInboundHandlerAdapter {

    public final Connection connection;

    public MsgBodyDecoder(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof InkeProtocol) {
            try {
                decodeBody((InkeProtocol) msg);
            } catch (Exception e) {
                connection.fireUserEvent(new DecodeFailure((InkeProtocol) msg, e));
                // A frame that fails here is dropped: it is not passed on to later handlers.
                return;
            }
        }
        ctx.fireChannelRead(msg);
    }

    public void decodeBody(InkeProtocol msg) {
        msg.headerInJson = new String(msg.headerBytes, InkeProtocol.UTF8);
        msg.text = new String(msg.body, InkeProtocol.UTF8);
    }

    /**
     * Pairs the failed frame with the exception, so event handlers can inspect both.
     */
    public static class DecodeFailure {
        public final InkeProtocol message;
        public final Throwable cause;

        public DecodeFailure(InkeProtocol message, Throwable cause) {
            this.message = message;
            this.cause = cause;
        }
    }
}
