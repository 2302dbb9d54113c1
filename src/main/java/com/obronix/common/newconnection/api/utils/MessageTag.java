/*
 * Holds the JSON keys used for fields of server messages and the unsigned 16-bit command number
 * for common messages.
 */
package com.obronix.common.newconnection.api.utils;

import com.wellara.conn.core.uint.UInt16;

public class MessageTag {
    public final static String SERVER_MSGS = "ms"; //消息数组
    public final static String SERVER_MSG_P = "p"; //消息体
    public final static String SERVER_MSG_TIP = "tp"; //消息类型
    public final static String SERVER_MSG_LIVEID = "liveid"; //直播id
    public final static String SERVER_MSG_USERID = "userid"; //用户id
    public final static String SERVER_MSG_DEST = "dest"; //广播目标

    public static class MessageCmd {
        /**
         * 0x0015 is 21 in decimal, stored as a UInt16.
         */
        public final static UInt16 COMMON_MSG = UInt16.ofInt(0x0015);
    }
}
