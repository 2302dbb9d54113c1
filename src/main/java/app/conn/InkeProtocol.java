/*
 * Holds one protocol frame as public, mutable fields. A fixed 24-byte header has its fields at the
 * byte offsets noted beside them, followed by a variable header of headLen bytes and a body of
 * bodyLength bytes; getFrameLength sizes a frame from the two length fields.
 */
package app.conn;

import com.wellara.conn.core.uint.UInt16;

import java.nio.charset.Charset;

import net.renvatec.codes.SignFlags;
import net.renvatec.codes.HighBitCheck;
import net.renvatec.codes.RequestCodes;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt8;
import app.net.util.CommonUtils;

public final class InkeProtocol {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final byte[] EMPTY_BYTES = new byte[0];

    // 00
    public UInt8 mark = HighBitCheck.highBit;

    // 1 - 2
    public UInt16 version = RequestCodes.version;

    // 3
    public UInt8 basic = SignFlags.flagZero;

    // 4 - 5
    public UInt16 cmd = null;

    // 6 - 7
    public UInt16 seq = null;

    // 8 - 11
    public UInt32 uid = null;

    //12 - 15
    public UInt32 session = null;

    //16 - 17
    public UInt16 rescode = UInt16.ofInt(0);

    // 18 - 19
    public UInt16 bodyLength = UInt16.ofInt(0);

    public byte[] body = EMPTY_BYTES;
    // 20 - 23
    public UInt32 headLen = UInt32.fromLong(0);

    // 24
    public byte[] headerBytes = EMPTY_BYTES;

    public String text = "";
    public String headerInJson = "";

    /**
     * Counts the 24 fixed header bytes plus headLen plus bodyLength; text and headerInJson add
     * nothing. Example: headLen 10 and bodyLength 30 give 24 + 10 + 30 = 64.
     */
    public int getFrameLength() {
        int headerLength = 24 + headLen.value;
        return bodyLength.unsignedValue() + headerLength;
    }

    /**
     * Fails when body or headerBytes has a different length than its length field, so set each
     * array and its length field together.
     */
    public void validate() {
        CommonUtils.checkState(this.bodyLength.unsignedValue() >= 0);
        CommonUtils.checkState(this.body.length == this.bodyLength.unsignedValue());

        CommonUtils.checkArgument(this.headLen.toLong() >= 0);
        CommonUtils.checkArgument(this.headerBytes.length == this.headLen.toLong());
    }

    @Override
    public String toString() {
        // Leaves out body and headerBytes, printing only their length fields.
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLen +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
