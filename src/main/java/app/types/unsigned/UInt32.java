/*
 * Wraps an unsigned 32-bit value in the bits of an int, and reads and writes it as four bytes on a
 * Netty ByteBuf.
 */
package app.types.unsigned;

import io.netty.buffer.ByteBuf;

import app.net.util.CommonUtils;

// 无符号的32位整数，表示范围[0, 2^32-1]
public final class UInt32 {

    public static final UInt32 ZERO = new UInt32(0);

    /**
     * Holds the raw bits, so values above 2^31-1 are stored negative; use toLong for the number.
     * For example, 4294967295 is stored as -1.
     */
    public final int value;

    public UInt32(int value) {
        this.value = value;
    }

    public static UInt32 fromLong(long value) {
        if (value == 0L) {
            return ZERO;
        }

        // checkArgument rejects negative longs and longs wider than 32 bits. Zero reuses the
        // shared ZERO.
        CommonUtils.checkArgument((value & 0x00000000ffffffffL) == value);

        return new UInt32((int)(value & 0x00000000ffffffffL));
    }

    public static UInt32 fromReader(ByteBuf reader) {
        return fromLong(reader.readUnsignedInt());
    }

    public long toLong() {
        return value & 0x00000000ffffffffL;
    }

    public void writeTo(ByteBuf writer) {
        writer.writeInt(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt32 uint32 = (UInt32) o;

        return value == uint32.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the signed int, so large values appear negative.
        return "UInt32{" + value + '}';
    }
}
