/*
 * Checks that frames written by MessageWriter decode back through MessageReader and
 * MsgBodyDecoder, both with a JSON header and without one.
 */
package app.net.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.conn.InkeProtocol;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt8;
import com.wellara.conn.core.uint.UInt16;
import io.netty.buffer.Unpooled;
import net.renvatec.codes.MessageCodes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameCodecTest {

    /**
     * Decodes only the first length bytes; the reader gives null for an incomplete frame, and the
     * body is decoded only when a frame came back.
     */
    static InkeProtocol read(byte[] bytes, int length) {
        InkeProtocol frame = new MessageReader().decode(null, Unpooled.wrappedBuffer(bytes, 0, length));
        if (frame != null) {
            new MsgBodyDecoder(null).decodeBody(frame);
        }
        return frame;
    }

    @Test
    public void framesRoundTripWithAndWithoutHeaderOnlyWhenComplete() {
        InkeProtocol frame = new InkeProtocol();
        frame.cmd = MessageCodes.keyError;
        frame.seq = UInt16.ofInt(0x9001);
        frame.uid = UInt32.ZERO;
        frame.session = UInt32.fromLong(7);
        frame.body = "{\"a\":1}".getBytes(InkeProtocol.UTF8);
        frame.headerInJson = "{\"msg-id\":5}";
        byte[] bytes = new MessageWriter().serializeMessage(frame);
        // The 7-byte body {"a":1} and the 12-byte header {"msg-id":5} sit after a 24-byte fixed
        // part, 43 bytes in all.
        assertEquals(24 + 7 + 12, bytes.length);
        // One byte short must give no frame at all, not a partial one.
        assertNull(read(bytes, bytes.length - 1));
        InkeProtocol back = read(bytes, bytes.length);
        assertEquals(MessageCodes.keyError, back.cmd);
        assertEquals(0x9001, back.seq.value);
        assertEquals(7L, back.session.toLong());
        assertEquals("{\"a\":1}", back.text);
        assertEquals("{\"msg-id\":5}", back.headerInJson);

        // With mark set to 0x09 the header is left out: 27 bytes, a 20-byte fixed part plus the
        // 7-byte body, and the decoded header is empty.
        frame.mark = UInt8.fromInt(0x09);
        bytes = new MessageWriter().serializeMessage(frame);
        assertEquals(20 + 7, bytes.length);
        back = read(bytes, bytes.length);
        assertEquals("{\"a\":1}", back.text);
        assertEquals("", back.headerInJson);
    }
}
