/*
 * Holds a 64-bit value treated as unsigned, with equality on the raw bits.
 */
package app.types.unsigned;

import app.net.util.CommonUtils;

// 无符号的64位整数，表示范围[0, 2^64-1]
public final class UInt64 {

    public static final UInt64 ZERO = new UInt64(0L);

    public final long value;

    public UInt64(long value) {
        this.value = value;
    }

    /**
     * Zero returns the shared ZERO; any other long is wrapped as is.
     */
    public static UInt64 fromLong(long value) {
        if (value == 0L) {
            return ZERO;
        }

        CommonUtils.checkArgument((value & 0xffffffffffffffffL) == value);

        return new UInt64(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt64 uInt64 = (UInt64) o;

        return value == uInt64.value;

    }

    @Override
    public int hashCode() {
        // Uses only the low 32 bits, so 2^32+5 hashes to 5. Equal values still give equal hashes.
        return (int) value;
    }

    @Override
    public String toString() {
        return "UInt64{" + value + '}';
    }
}
