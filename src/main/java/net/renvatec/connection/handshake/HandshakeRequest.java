/*
 * Builds the handshake request body. A version and the RSA key id are written in clear, followed
 * by an RSA-encrypted block holding a length-prefixed MD5 hex digest and a length-prefixed random
 * 8-character nonce. The nonce stays readable on the object so the caller can decrypt the reply
 * with it.
 */
package net.renvatec.connection.handshake;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import com.wellara.conn.core.uint.UInt16;

import java.nio.charset.Charset;
import java.util.Locale;

import app.location.connection.ConnectionRegistry;
import app.types.unsigned.UInt64;
import app.types.unsigned.UInt8;
import app.net.util.CommonUtils;

public class HandshakeRequest
{

    public static final UInt16 defaultVersion = UInt16.ofInt( 1 );

    public static final Charset charset = Charset.forName( "utf-8" );

    public static String signTimestamp( long time )
    {

        // Appends a fixed suffix to the value and returns the lowercase MD5 hex of the result.
        String result = time + "::SALT_PLACEHOLDER";
        String md5 = CommonUtils.md5Hex( result );
        return md5.toLowerCase( Locale.ENGLISH );
    }

    public UInt16 version = defaultVersion;

    public UInt8 keyId;

    public UInt16 keyLength;

    public byte[] keyBytes;

    public String nonce;    // 根据随机数生成的字符串,并且RC4加密等数据中key就是此nonce

    public byte[] nonceBytes;

    public UInt16 nonceLength;

    public HandshakeRequest( UInt64 uid )
    {

        keyId = UInt8.fromInt( ConnectionRegistry.getRsaManager().getRsaKey().publicId );

        // The uid value is what gets hashed here.
        String md5 = signTimestamp( uid.value );

        keyBytes = md5.getBytes( charset );
        // An MD5 hex string is 32 characters, so keyLength is 32.
        keyLength = UInt16.ofInt( keyBytes.length );

        nonce = CommonUtils.randomString( 8 );

        nonceBytes = nonce.getBytes( charset );
        nonceLength = UInt16.ofInt( nonceBytes.length );
    }

    public void writeHandshake( ByteBuf com )
    {

        version.writeTo( com );
        keyId.writeTo( com );

        // The capacity is the plaintext size, two 2-byte length fields plus both byte arrays, e.g.
        // 32 + 2 + 2 + 8 = 44.
        ByteBuf payload = Unpooled.buffer( keyBytes.length + 2 + 2 + nonceBytes.length );

        try
        {
            keyLength.writeTo( payload );
            payload.writeBytes( keyBytes );

            nonceLength.writeTo( payload );
            payload.writeBytes( nonceBytes );

            byte[] plain = new byte[ payload.readableBytes() ];
            payload.readBytes( plain );

            // 使用rsa加密
            byte[] encrypt = ConnectionRegistry.getRsaManager().encrypt( plain );
            // Only the length-prefixed digest and nonce are encrypted; version and key id precede
            // them unencrypted.
            com.writeBytes( encrypt );

        }
        finally
        {
            payload.clear();
            payload.release();
        }

    }
}
