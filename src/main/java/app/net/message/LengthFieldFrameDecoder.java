/*
 * Splits a Netty byte stream into frames whose size comes from a length field at a fixed offset.
 * When HighBitCheck.highBit reports true for the first byte, a second length field,
 * lengthAdjustment bytes wide, follows the body and adds its own content to the frame. The public
 * decode returns null until the whole frame is buffered, and the protected override adds each
 * frame it returns to the output list. readLengthField and addLength reject lengths that do not
 * fit in an int.
 */
package app.net.message;

import net.renvatec.codes.HighBitCheck;
import io.netty.channel.ChannelHandlerContext;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

/**
 * 按长度字段切分帧的解码器。
 * 数据结构（长度字段 + 帧体）；首字节带扩展标志时，帧体后还跟着一个附加长度字段及其内容。
 */
public abstract class LengthFieldFrameDecoder extends ByteToMessageDecoder {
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


    public Object decode(ChannelHandlerContext ctx, ByteBuf in) {
        // isPrefixFlagSet reads the byte at readerIndex, so at least one byte must be present
        // first.
        if (in.readableBytes() < 1) {
            return null;
        }

        final boolean isPrefixFlagSet = isPrefixFlagSet(in);

        // Counts the bytes up to the end of the length field; with offset 1 and width 2 this is 3.
        final int lengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        if (in.readableBytes() < lengthFieldEndOffset) {
            return null;
        }
        // Offsets are taken from readerIndex because earlier frames may already have been consumed
        // from the same buffer.
        final int actualLengthFieldOffset = in.readerIndex() + lengthFieldOffset;
        final int frameLength = readLengthField(
                in, actualLengthFieldOffset, this.lengthFieldLength);
        // Header plus body: a length value of 5 gives 3 + 5 = 8.
        int lengthToReceive = addLength(lengthFieldEndOffset, frameLength);

        if (isPrefixFlagSet) {
            // The extra field is lengthAdjustment bytes wide and sits right after the body, so its
            // width must be one that readLengthField accepts.
            final int extraFieldEnd = addLength(lengthToReceive, lengthAdjustment);
            if (in.readableBytes() < extraFieldEnd) {
                return null;
            }
            // Continuing the example with width 2, a field at readerIndex + 8 holding 3 gives 10 +
            // 3 = 13 bytes in all.
            final int extraLength = readLengthField(
                    in, in.readerIndex() + lengthToReceive, lengthAdjustment);
            lengthToReceive = addLength(extraFieldEnd, extraLength);
        }

        // Returning null leaves readerIndex unchanged, so the next call reads the header again
        // once more bytes arrive.
        if (in.readableBytes() < lengthToReceive) {
            return null;
        }

        // The returned frame starts at the reader index and includes the length fields. readerIndex
        // receives the index just past it.
        final int readerIndex = in.readerIndex();
        // retainedSlice shares memory with in and raises its reference count, so whoever receives
        // the frame must release it.
        final ByteBuf extractedFrame =
                in.retainedSlice(readerIndex, lengthToReceive);

        in.readerIndex(readerIndex + lengthToReceive);
        return extractedFrame;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // ByteToMessageDecoder repeats this call while frames come out and bytes are consumed, so
        // a buffer holding several frames yields one per call.
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    // 首字节是否带扩展标志
    public final boolean isPrefixFlagSet(ByteBuf in) {
        final int readerIndex = in.readerIndex();
        return HighBitCheck.highBit(in.getByte(readerIndex));
    }


    public final int readLengthField(ByteBuf buf, int offset, int length) {
        long frameLength;
        // order returns a view with the configured byte order and leaves buf itself unchanged.
        ByteBuf newbuf = buf.order(byteOrder);

        switch (length) {
            case 1:
                frameLength = newbuf.getUnsignedByte(offset);
                break;
            case 2:
                frameLength = newbuf.getUnsignedShort(offset);
                break;
            case 3:
                frameLength = newbuf.getUnsignedMedium(offset);
                break;
            case 4:
                frameLength = newbuf.getUnsignedInt(offset);
                break;
            case 8:
                // Only the 8-byte read is signed, so a set top bit shows up as a negative value
                // and is rejected below.
                frameLength = newbuf.getLong(offset);
                break;
            default:
                throw new DecoderException(
                        "unsupported lengthFieldLength: " + this.lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }

        if (frameLength < 0) {
            throw new CorruptedFrameException("negative len: " + frameLength);
        }
        // Reachable with 4- and 8-byte fields: a 4-byte field holding 3000000000 exceeds the int
        // range and throws.
        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException(
                    "too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }

    private static int addLength(int a, int b) {
        // Summing in long catches int overflow: 2147483640 + 10 gives 2147483650, which throws
        // instead of wrapping negative.
        long sum = (long) a + b;
        if (sum < 0 || sum > Integer.MAX_VALUE) {
            throw new CorruptedFrameException(
                    "too long len: " + sum + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) sum;
    }
}
