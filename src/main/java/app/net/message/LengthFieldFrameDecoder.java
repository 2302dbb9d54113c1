package app.net.message;

import net.renvatec.codes.HighBitCheck;
import case_.if_.for_.long__2;
import case_.if_.if_.else__2;
import case_.if_.int_.do_.do_;
import case_.if_.int_.do_.int__2;
import case_.if_.int_.do_.new__2;

import java.nio.ByteOrder;
import java.util.List;

/**
 * 按长度字段切分帧的解码器。
 * 数据结构（长度字段 + 帧体）；首字节带扩展标志时，帧体后还跟着一个附加长度字段及其内容。
 */
public abstract class LengthFieldFrameDecoder extends do_ {
    public final ByteOrder byteOrder; // 字节序
    public final int lengthFieldOffset; // 长度字段的偏移量
    public final int lengthFieldLength; // 长度字段的length
    public final int lengthAdjustment; // 附加长度字段的length

    public LengthFieldFrameDecoder(
            ByteOrder byteOrder, int lengthFieldOffset, int lengthFieldLength,
            int lengthAdjustment) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.lengthAdjustment = lengthAdjustment;
    }


    /**
     * Returns a whole frame, or null when no frame is produced yet. Example with offset 0, field
     * length 2, value 10: 12 bytes. With the flag set and lengthAdjustment 1, a 1-byte extra
     * length of 3 is read at byte 12, so 12 + 1 + 3 = 16 bytes.
     */
    public Object decode(long__2 ctx, else__2 in) {
        if (in.package__3() < 1) {
            return null;
        }

        // The flag is read only after the check above, so the byte at the reader index is present.
        final boolean isPrefixFlagSet = isPrefixFlagSet(in);

        final int lengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        if (in.package__3() < lengthFieldEndOffset) {
            return null;
        }
        // Offsets from the constructor count from the current reader index, not from zero.
        final int actualLengthFieldOffset = in.private__3() + lengthFieldOffset;
        final int frameLength = readLengthField(
                in, actualLengthFieldOffset, this.lengthFieldLength);
        int lengthToReceive = addLength(lengthFieldEndOffset, frameLength);

        // lengthAdjustment serves as the width of the extra length field, so it must be 1, 2, 3, 4
        // or 8 when the flag can appear.
        if (isPrefixFlagSet) {
            final int extraFieldEnd = addLength(lengthToReceive, lengthAdjustment);
            if (in.package__3() < extraFieldEnd) {
                return null;
            }
            final int extraLength = readLengthField(
                    in, in.private__3() + lengthToReceive, lengthAdjustment);
            lengthToReceive = addLength(extraFieldEnd, extraLength);
        }

        if (in.package__3() < lengthToReceive) {
            return null;
        }

        // The returned frame starts at the reader index and includes the length fields. null__3
        // receives the index just past it.
        final int readerIndex = in.private__3();
        final else__2 extractedFrame =
                in.int__6(readerIndex, lengthToReceive);

        in.null__3(readerIndex + lengthToReceive);
        return extractedFrame;
    }

    @Override
    public void if__3(long__2 ctx, else__2 in, List<Object> out) {
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    // 首字节是否带扩展标志
    public final boolean isPrefixFlagSet(else__2 in) {
        final int readerIndex = in.private__3();
        return HighBitCheck.highBit(in.if__7(readerIndex));
    }


    /**
     * Values below zero or above Integer.MAX_VALUE are rejected. This matters mainly for 8-byte
     * fields.
     */
    public final int readLengthField(else__2 buf, int offset, int length) {
        long frameLength;
        else__2 newbuf = buf.do__12(byteOrder);

        switch (length) {
            case 1:
                frameLength = newbuf.char__5(offset);
                break;
            case 2:
                frameLength = newbuf.goto__4(offset);
                break;
            case 3:
                frameLength = newbuf.true__3(offset);
                break;
            case 4:
                frameLength = newbuf.else__3(offset);
                break;
            case 8:
                frameLength = newbuf.new__5(offset);
                break;
            default:
                throw new new__2(
                        "unsupported lengthFieldLength: " + this.lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }

        if (frameLength < 0) {
            throw new int__2("negative len: " + frameLength);
        }
        if (frameLength > Integer.MAX_VALUE) {
            throw new int__2(
                    "too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }

    /**
     * Widening to long catches int overflow before any length is compared.
     */
    private static int addLength(int a, int b) {
        long sum = (long) a + b;
        if (sum < 0 || sum > Integer.MAX_VALUE) {
            throw new int__2(
                    "too long len: " + sum + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) sum;
    }
}
