/*
 * Runs the connection handshake and holds the resulting RC4 session. startHandshake sends an
 * RSA-encrypted request with a fresh nonce and arms a timer that fires a TimeoutEvent. The reply,
 * RC4-decrypted with that nonce, yields the session key that encryptPayload and decryptPayload
 * then use. A failed reply, server reboot, RC4 expiry or RSA key expiry triggers reHandshake
 * through the backoff runner, and RSA expiry first installs the new key.
 */
package net.renvatec.connection.handshake;

import android.text.TextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import net.renvatec.cipher.Rc4Cipher;
import net.renvatec.cipher.Rc4Session;
import net.renvatec.codes.ReplyCodes;
import app.schedule.backoff.BackoffRunner;
import app.schedule.backoff.DelayedTask;
import app.schedule.backoff.TimeoutEvent;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

public class HandshakeHandler implements ConnectListener
{

    /**
     * Shared by every reHandshake call; reset on each handshake reply and on shutdown.
     */
    public final BackoffRunner backoff = new BackoffRunner( 400, 1.5f, 2000 );

    /**
     * Armed by startHandshake with the registry's handshake timeout in milliseconds; cancelled by
     * a reply or on shutdown.
     */
    public final DelayedTask retryTimer = new DelayedTask( ConnectionRegistry.getExecutor(), ConnectionRegistry.getHandshakeTimeout(), TimeUnit.MILLISECONDS );

    public final Connection connection;
    public final UInt16 handshakeType;

    /**
     * Set again by each startHandshake; the reply handler subtracts it from the current elapsed
     * time to get costMillis.
     */
    public volatile long handshakeStartTime = CommonUtils.elapsedRealtime();
    /**
     * Overwritten by each buildHandshakeRequest; handshake and RSA-expiry replies are decrypted
     * with whatever value it holds when they arrive.
     */
    public volatile String nonce = "";

    /**
     * Null until a successful handshake reply; while null, encryptPayload and decryptPayload
     * return bodies unchanged.
     */
    public volatile Rc4Session session;

    public HandshakeHandler( Connection connection, UInt16 handshakeType )
    {
        this.connection = connection;
        this.handshakeType = handshakeType;
    }

    public void reHandshake( String reason )
    {
        Logger.info( "Handshake", "reHandshake for reason: " + reason );
        // The handshake is scheduled through the backoff on the registry executor rather than run
        // inline.
        backoff.runWithBackoff( ConnectionRegistry.getExecutor(), this::startHandshake );
    }

    public void applySessionKey( InkeProtocol msg )
    {

        // The reply body is RC4 with the request nonce as key, and its plaintext is JSON whose key
        // field becomes the session key.
        byte[] key = Rc4Cipher.rc4Crypt( msg.body, nonce );
        KeyResponse keyResponse = KeyResponse.parseKey( CommonUtils.bytesToString( key ) );
        session = new Rc4Session( keyResponse.key );
    }

    public void handleHandshakeResponse( InkeProtocol msg )
    {

        Logger.info( "Handshake", "handshake response: " + msg );
        backoff.reset();
        // Every reply, successful or not, cancels the timer so no TimeoutEvent follows.
        retryTimer.cancel();

        if( CommonUtils.isSpecialType( msg ) )
        {
            applySessionKey( msg );
        }
        else
        {
            // 握手失败, 重新握手
            Logger.debug( "Handshake", "handshake failed, retry: " + msg.rescode );
            reHandshake( "handshake failed" );
        }
        long costMillis = CommonUtils.elapsedRealtime() - this.handshakeStartTime;
        // isSpecialType is evaluated again to fill success, so the event matches the branch taken
        // above.
        connection.fireUserEvent( new HandshakeResult( CommonUtils.isSpecialType( msg ), msg.rescode, costMillis ) );
    }

    public void handleRsaKeyExpired( InkeProtocol msg )
    {

        byte[] key = Rc4Cipher.rc4Crypt( msg.body, nonce );
        String str = CommonUtils.bytesToString( key );

        Logger.debug( "Handshake", "rsa key 过期, new key: " + str );
        // 设置新的key
        RsaKey rsaKey = RsaKey.fromJson( str );
        // The new key must be installed before reHandshake, because HandshakeRequest reads its key
        // id and the RSA manager encrypts with it.
        ConnectionRegistry.getRsaManager().setRsaKey( rsaKey );
        reHandshake( "rsa key expired" );
    }

    @Override
    public void onChannelRead( InkeProtocol msg )
    {

        // The cmd match is checked first, so a handshake reply is never handled by the rescode
        // branches.
        if( msg.cmd.equals( handshakeType ) )
        {
            handleHandshakeResponse( msg );
        }
        else if( msg.rescode.equals( ReplyCodes.rsaKeyExpired ) )
        {
            handleRsaKeyExpired( msg );
        }
        else if( msg.rescode.equals( ReplyCodes.serverReboot ) )
        {
            reHandshake( "server reboot" );
        }
        else if( msg.rescode.equals( ReplyCodes.rc4Expired ) )
        {
            reHandshake( "rc4 expired" );
        }
    }

    @Override
    public void onShutdown()
    {
        retryTimer.cancel();
        backoff.reset();
    }

    /**
     * 在消息头json中添加 re-ack 标记
     */
    public void addReAck( InkeProtocol message )
    {
        try
        {

            String headerJson = message.headerInJson;
            JSONObject json;

            // A missing or empty header gets a new object instead of a parse failure.
            if( TextUtils.isEmpty( headerJson ) )
            {
                json = new JSONObject();
            }
            else
            {
                json = new JSONObject( headerJson );
            }

            json.put( "re-ack", "true" );

            message.headerInJson = json.toString();
        }
        catch( Exception e )
        {
            Logger.error( "Handshake", "添加re-ack发生异常", e );
        }

    }

    public InkeProtocol buildHandshakeRequest()
    {
        InkeProtocol message = connection.buildRequest( handshakeType );
        addReAck( message );
        HandshakeRequest request = new HandshakeRequest( connection.getUser() );
        // Stored before the body is written, so the reply can be decrypted with this request's
        // nonce.
        nonce = request.nonce;
        ByteBuf buf = Unpooled.buffer();
        try
        {

            //写入握手
            request.writeHandshake( buf );
            byte[] body = new byte[ buf.readableBytes() ];
            buf.readBytes( body );
            message.body = body;
            message.bodyLength = UInt16.ofInt( body.length );
        }
        finally
        {
            // Released in finally, so the buffer is freed even if writing or RSA encryption
            // throws.
            buf.clear();
            buf.release();
        }
        return message;
    }

    public void startHandshake()
    {

        handshakeStartTime = CommonUtils.elapsedRealtime();
        Logger.info( "Handshake", "handshake" );
        InkeProtocol message = buildHandshakeRequest();
        connection.writeRequest( message, new Connection.SendCallback()
        {
            @Override
            public void onFail( int code, Throwable cause )
            {
                Logger.error( "Handshake", "send handshake request fail, code:" + code, cause );
            }

            @Override
            public void onSuccess()
            {
                Logger.info( "Handshake", "send handshake request success" );
            }
        } );

        // If no reply cancels this timer in time, the TimeoutEvent with code 0 makes
        // ConnectionHandler reconnect.
        retryTimer.schedule( () -> {
            TimeoutEvent event = new TimeoutEvent( 0, retryTimer.getDelayMillis() );
            connection.fireUserEvent( event );
        } );
    }

    public byte[] encryptPayload( byte[] body )
    {

        if( session != null )
        {
            body = session.rc4Transform( body );
        }
        return body;
    }

    public byte[] decryptPayload( byte[] body )
    {

        if( session != null )
        {
            body = session.decryptAndGunzip( body );
        }
        return body;
    }

}
