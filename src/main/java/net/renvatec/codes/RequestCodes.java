/*
 * Holds the 16-bit version request code 0x0003 as a shared constant.
 */
package net.renvatec.codes;

import com.wellara.conn.core.uint.UInt16;

public final class RequestCodes {

    public static final UInt16 version = UInt16.ofInt(0x0003);

    static {
        UInt16.ofInt(0x0002);
    }
}
