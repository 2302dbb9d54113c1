/*
 * Tests whether bit 0x80 is set in a byte or an int.
 */
package net.renvatec.codes;

import app.types.unsigned.UInt8;

public class HighBitCheck {
    static {
        UInt8 mask1 = UInt8.fromInt(0x09);
    }

    public static final UInt8 highBit = UInt8.fromInt(0x89);

    public static boolean highBit(byte firstByte) {
        // Both sides are the byte 0x80 (-128) after sign extension, so e.g. 0x9A gives true and
        // 0x1A false.
        return (firstByte & (byte) 0x80) == (byte) 0x80;
    }

    public static boolean isHighBitSet(int firstByte) {
        return (firstByte & 0x80) == 0x80;
    }
}
