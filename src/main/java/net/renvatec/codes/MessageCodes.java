/*
 * Defines the 16-bit command codes carried in a message's cmd field; handlers compare an incoming
 * cmd against these with equals, as AuthHandler does with serverAuthRequest and serverAuthResult.
 */
package net.renvatec.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 所有的消息码
 */
public final class MessageCodes {

    public static final UInt16 handshake = UInt16.ofInt(0x4003);
    public static final UInt16 login = UInt16.ofInt(0x4004);
    public static final UInt16 heartbeat = UInt16.ofInt(0x4002);
    /**
     * AuthHandler answers a message with this cmd by sending a serverAuthResult that carries uid
     * and sign.
     */
    public static final UInt16 serverAuthRequest = UInt16.ofInt(0x5003);
    public static final UInt16 serverAuthResult = UInt16.ofInt(0x5004);
    public static final UInt16 commonMessage = UInt16.ofInt(0x0015);
    public static final UInt16 subscribe = UInt16.ofInt(0x4C04);

    public static final UInt16 closeSignal = UInt16.ofInt(0x4020);
    public static final UInt16 keyError = UInt16.ofInt(0xB002);
    public static final UInt16 pushReply = UInt16.ofInt(0x4005);

    public static final UInt16 pushNotice = UInt16.ofInt(0x4011);
    public static final UInt16 pushSuccess = UInt16.ofInt(0x4012);
}
