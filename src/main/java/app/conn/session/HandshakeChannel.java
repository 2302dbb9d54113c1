/*
 * A connection that runs a handshake as soon as the channel turns active, then starts login once
 * the handshake reports success through a user event. The HandshakeHandler it owns drives that
 * handshake and also supplies the encrypt and decrypt functions wired into the pipeline. It adds
 * body decoding, decryption and duplicate filtering for inbound traffic, and duplicate tracking
 * and encryption for outbound traffic.
 */
package app.conn.session;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import app.net.message.MessageDecryptor;
import app.net.message.MessageEncryptor;
import app.net.message.MsgBodyDecoder;
import net.renvatec.codes.MessageCodes;
import net.renvatec.codes.RequestCodes;
import net.renvatec.connection.handshake.HandshakeHandler;
import net.renvatec.connection.handshake.HandshakeResult;
import net.renvatec.connection.login.LoginResultEvent;
import net.renvatec.connection.dedupe.UniqueInboundHandler;
import net.renvatec.connection.dedupe.UniqueOutboundHandler;
import app.types.unsigned.UInt64;
import app.net.util.Logger;

public class HandshakeChannel extends Connection {
    public final HandshakeHandler handshake;

    /**
     * The handshake handler is registered before the login handler, which starts login only
     * after the handshake succeeds.
     */
    public HandshakeChannel(UInt64 id) {
        super(id, RequestCodes.version);
        handshake = new HandshakeHandler(this, MessageCodes.handshake);
        addListener(handshake);
        addListener(loginHandler);
    }

    @Override
    public void notifyChannelActive(ChannelHandlerContext ctx) {
        // The base notification runs first; the handshake starts only after it returns.
        super.notifyChannelActive(ctx);
        Logger.warn("HandshakeConnection", "1. channelActive, start handshake");
        handshake.startHandshake();
    }

    @Override
    public void notifyUserEvent(Object event) {
        super.notifyUserEvent(event);
        // Only a successful handshake result triggers login; a failed one gets just the base
        // class's handling, and no retry happens here.
        if (event instanceof HandshakeResult && ((HandshakeResult) event).success) {
            Logger.warn("HandshakeConnection", "2. handshake success, start login");
            loginHandler.scheduleLogin();
            return;
        }

        if (event instanceof LoginResultEvent && ((LoginResultEvent) event).success) {
            Logger.warn("HandshakeConnection", "3. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    public void addProtocolHandlers(ChannelPipeline pipeline) {
        super.addProtocolHandlers(pipeline);
        // Appended after the base class's protocol handlers, so inbound data flows through body
        // decoding, then decryption, then duplicate filtering, and duplicates are judged on
        // decrypted messages.
        pipeline.addLast("inke-decode-body", new MsgBodyDecoder(this));
        pipeline.addLast("inke-decrypt", new MessageDecryptor(this,
                handshake::decryptPayload));
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getRecentIds()));
    }

    @Override
    public void addFrameHandlers(ChannelPipeline pipeline) {
        // Both unique handlers share the connection's recent-id cache.
        super.addFrameHandlers(pipeline);
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(getRecentIds()));
        // 加密
        pipeline.addLast("inke-encrypt", new MessageEncryptor(this, handshake::encryptPayload));
    }
}
