/*
 * Wraps a 16-bit unsigned number held in an int and moves it between Netty byte buffers and
 * Android parcels. ofInt and readFrom check the range and reuse ZERO for 0, while both public
 * constructors store whatever int they receive without checking it.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import io.netty.buffer.ByteBuf;

import app.net.util.CommonUtils;

public final class UInt16 implements Parcelable {
    public final static int SIZE = 2;
    public static final int UINT16_MAX = 0xffff;
    public static final UInt16 ZERO;
    public static final Creator<UInt16> CREATOR;

    static {
        ZERO = new UInt16(0);
        CREATOR = new Creator<UInt16>() {
            @Override
            public UInt16 createFromParcel(Parcel in) {
                return new UInt16(in);
            }

            @Override
            public UInt16[] newArray(int size) {
                return new UInt16[size];
            }
        };
    }

    public final int value;

    public UInt16(int value) {
        super();
        this.value = value;
    }

    public static UInt16 ofInt(int value) {
        if (value == 0) {
            return ZERO;
        }
        // Rejects anything outside 0..0xffff; for example 0x10000 fails here, while 0xffff passes
        // and, after the short cast turns it into -1, the mask restores 65535.
        CommonUtils.checkArgument((value & UINT16_MAX) == value);
        return new UInt16((short) value & UINT16_MAX);
    }

    public static UInt16 readFrom(ByteBuf buffer) {
        // readUnsignedShort reads two bytes big-endian as 0..65535, so the range check in ofInt
        // always passes on this path.
        return UInt16.ofInt(buffer.readUnsignedShort());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UInt16 uint16 = (UInt16) o;

        return value == uint16.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt16{" + "0x" + Integer.toHexString(value) + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int unsignedValue() {
        return value & UINT16_MAX;
    }

    public void writeTo(ByteBuf buffer) {
        // Writes only the low 16 bits, big-endian, which is the layout readFrom expects.
        buffer.writeShort(this.value);
    }

    public UInt16(Parcel in) {
        value = in.readInt();
    }
}
