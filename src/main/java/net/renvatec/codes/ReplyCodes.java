/*
 * Defines 16-bit reply codes compared against a message's rescode; HandshakeHandler starts a new
 * handshake on serverReboot, rc4Expired and rsaKeyExpired.
 */
package net.renvatec.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 服务端反馈码
 */
public final class ReplyCodes {
    public static final UInt16 zeroCode = UInt16.ofInt(0);
    public static final UInt16 zeroCodeAlt = UInt16.ofInt(0);
    public static final UInt16 serverReboot = UInt16.ofInt(113);

    /**
     * rc4 过期, 重新握手
     */
    public static final UInt16 rc4Expired;
    /**
     * On this code, HandshakeHandler decrypts a new RSA key from the body before re-handshaking.
     */
    public static final UInt16 rsaKeyExpired;

    static {
        UInt16.ofInt(114);
        rc4Expired = UInt16.ofInt(115);
        rsaKeyExpired = UInt16.ofInt(116);
        UInt16.ofInt(117);
    }
}
