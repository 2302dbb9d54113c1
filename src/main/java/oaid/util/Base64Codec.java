/*
 * Base64 encoder and decoder over the standard 64-character alphabet with '=' padding. encode
 * packs each 3 bytes into 24 bits and emits four 6-bit characters, padding a final one or two
 * bytes; decodeToStream reverses this four characters at a time, skipping whitespace between
 * groups, and decode collects the output into a byte array.
 */
package oaid.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps a character to its 6-bit value: 'A' is 0, 'a' is 26, '0' is 52; '=' falls out of the
     * switch and yields 0 so padding adds no bits, and any other character throws.
     */
    public static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 65;
        if (c >= 'a' && c <= 'z')
            return 26 + c - 97;
        if (c >= '0' && c <= '9')
            return 52 + (c - 48);
        switch (c) {
            default:
                throw new RuntimeException("unexpected code: " + c);
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
        }
        return 0;
    }

    public static String encode(byte[] data) {
        int length = data.length;
        StringBuffer buffer = new StringBuffer(3 * data.length / 2);
        int end = length - 3;
        int offset = 0;
        int groups = 0;
        while (offset <= end) {
            int bits = ((0xFF & data[offset]) << 16) | ((0xFF & data[offset + 1]) << 8) | (0xFF & data[offset + 2]);
            buffer.append(ALPHABET[(0x3F & bits >> 18)]);
            buffer.append(ALPHABET[(0x3F & bits >> 12)]);
            buffer.append(ALPHABET[(bits >> 6 & 0x3F)]);
            buffer.append(ALPHABET[(bits & 0x3F)]);
            offset += 3;
            // a space after every 15 groups (60 characters)
            if (groups++ >= 14) {
                groups = 0;
                buffer.append(" ");
            }
        }
        // Two leftover bytes give three characters plus "=", one gives two plus "=="; for {0x4D,
        // 0x61}, bits is 0x4D6100, whose 6-bit groups 19, 22 and 4 give "TWE=".
        if (offset == length - 2) {
            int bits = ((0xFF & data[offset]) << 16) | ((0xFF & data[offset + 1]) << 8);
            buffer.append(ALPHABET[(0x3F & bits >> 18)]);
            buffer.append(ALPHABET[(0x3F & bits >> 12)]);
            buffer.append(ALPHABET[(0x3F & bits >> 6)]);
            buffer.append("=");
        } else if (offset == length - 1) {
            int bits = (0xFF & data[offset]) << 16;
            buffer.append(ALPHABET[(0x3F & bits >> 18)]);
            buffer.append(ALPHABET[(0x3F & bits >> 12)]);
            buffer.append("==");
        }

        return buffer.toString();
    }

    public static void decodeToStream(String s, OutputStream out)
            throws IOException {
        int length = s.length();
        int i = 0;
        while (true) {
            // skip whitespace and control characters
            while (i < length && s.charAt(i) <= ' ')
                i++;
            if (i == length)
                return;
            // Reads the four characters from i as one 24-bit value, so each group after whitespace
            // must be complete.
            int bits = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12);
            bits = bits + (decodeChar(s.charAt(i + 2)) << 6);
            bits = bits + decodeChar(s.charAt(i + 3));
            out.write(0xFF & bits >> 16);
            // A '=' in the third position means one byte was encoded, so decoding stops after it;
            // in the fourth position, after two.
            if (s.charAt(i + 2) == '=')
                return;
            out.write(0xFF & bits >> 8);
            if (s.charAt(i + 3) == '=')
                return;
            out.write(bits & 0xFF);
            i = 4 + i;
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            decodeToStream(s, stream);
            return stream.toByteArray();
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail in practice, so the checked exception
            // is only rethrown unchecked.
            throw new RuntimeException();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
