/*
 * Wraps an unsigned byte that is read from and written to a Netty ByteBuf. Values 0, 1 and 2 are
 * shared from a small cache.
 */
package app.types.unsigned;

import io.netty.buffer.ByteBuf;

import app.net.util.CommonUtils;

// 无符号的8位整数，表示范围[0, 255]
public final class UInt8 {

    public static final UInt8[] CONSTANTS = {
        new UInt8((byte) 0),
        new UInt8((byte) 1),
        new UInt8((byte) 2)
    };

    public final byte value;

    public UInt8(byte value) {
        this.value = value;
    }

    public static UInt8 fromInt(int value) {
        // Values 0 to 2 come from CONSTANTS. Others are checked to lie within 0..255 and stored as
        // a byte, so 200 is stored as -56.
        if (value < CONSTANTS.length && value >= 0) {
            return CONSTANTS[value];
        }

        CommonUtils.checkArgument((value & 0x000000ff) == value);

        return new UInt8((byte)(value & 0x000000ff));
    }

    public static UInt8 fromReader(ByteBuf reader) {
        return fromInt(reader.readUnsignedByte());
    }

    /**
     * Masks back to the 0..255 range, so a stored -56 gives 200.
     */
    public int toInt() {
        return value & 0xff;
    }

    public void writeTo(ByteBuf writer) {
        writer.writeByte(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt8 uInt8 = (UInt8) o;

        return value == uInt8.value;
    }

    @Override
    public int hashCode() {
        // Hash and toString use the signed byte, so 200 hashes and prints as -56.
        return value;
    }

    @Override
    public String toString() {
        return "UInt8{" + value + '}';
    }
}
