/*
 * Answers server-initiated authentication. When a serverAuthRequest arrives, its text is parsed
 * into an AuthToken, signed through ConnectionRegistry, and sent back as a serverAuthResult JSON
 * together with the user id; an incoming serverAuthResult is only logged. Parse, build and send
 * failures are logged inside sendAuthResult and do not propagate to onChannelRead.
 */
package net.renvatec.connection.auth;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.connection.ConnectionRegistry;
import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import net.renvatec.codes.MessageCodes;
import app.net.util.CommonUtils;
import app.net.util.Logger;
import app.conn.session.Connection;

/**
 * 处理服务端发起的身份验证
 */
public class AuthHandler implements ConnectListener
{

    public final Connection connection;

    public AuthHandler( Connection connection )
    {
        this.connection = connection;
    }

    public AuthToken decodeAuthToken( InkeProtocol msg )
    {
        // If the parse callback runs more than once, compareAndSet keeps only the first token.
        AtomicReference<AuthToken> ref = new AtomicReference<>( null );
        // 解析json创建AuthToken对象,并设置给原子引用
        CommonUtils.parseJsonMessages( msg.text, ( json ) -> {
            ref.compareAndSet( null, AuthToken.fromJson( json ) );
        } );

        AuthToken crypto = ref.get();
        // Guards against returning null when no JSON could be parsed from the message text.
        CommonUtils.checkStateWithMessage( crypto != null, "解析crypto失败" );

        return crypto;
    }

    public void sendAuthResult( InkeProtocol msg )
    {

        try
        {
            // Any exception from decoding or building is caught below, so no reply is sent in that
            // case.
            AuthToken token = decodeAuthToken( msg );
            JSONObject resultBody = buildAuthJson( token );
            connection.send( MessageCodes.serverAuthResult, resultBody, new Connection.SendCallback()
            {
                @Override
                public void onFail( int code, Throwable cause )
                {
                    Logger.error( "Validate", "身份验证回执消息发送失败:" + code, cause );
                }

                @Override
                public void onSuccess()
                {
                    Logger.info( "Validate", "身份验证回执消息发送成功" );
                }
            } );
        }
        catch( Exception e )
        {
            Logger.error( "Validate", "responseValidate", e );
        }

    }

    /**
     * Builds a JSON object with uid and sign; a JSONException from put reaches sendAuthResult,
     * which logs it.
     */
    public JSONObject buildAuthJson( AuthToken token ) throws JSONException
    {
        JSONObject result = new JSONObject();
        //添加uid
        result.put( "uid", connection.getUser().value );
        // 添加签名
        result.put( "sign", ConnectionRegistry.sign( token ) );

        return result;
    }

    @Override
    public void onChannelRead( InkeProtocol msg )
    {
        // Messages with any other cmd are ignored here.
        if( MessageCodes.serverAuthRequest.equals( msg.cmd ) )
        {
            Logger.info( "Validate", "服务端发起身份验证" );
            sendAuthResult( msg );
        }
        else if( MessageCodes.serverAuthResult.equals( msg.cmd ) )
        {
            Logger.info( "Validate", "接收到服务器身份验证结果: " + msg );
        }
    }
}
