/*
 * Two 8-bit flag constants with the values 0 and 1.
 */
package net.renvatec.codes;

import app.types.unsigned.UInt8;

public final class SignFlags {
    public static final UInt8 flagZero = UInt8.fromInt(0x00);
    public static final UInt8 flagOne = UInt8.fromInt(0x01);
}
