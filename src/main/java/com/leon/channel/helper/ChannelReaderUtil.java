/*
 * Finds the APK's channel in three steps. getChannel(Context) caches the result per APK path.
 * getChannel(File) locates the ZIP end-of-central-directory record and takes the central directory
 * offset from it. It tries the signing block just before that offset and falls back to the ZIP
 * comment. A malformed structure or any IOException gives null, and all multi-byte fields are read
 * little-endian by the three helpers.
 */
package com.leon.channel.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the distribution channel written into the installed APK: the value with id 0x881155ff in
 * the APK signing block (V2), else the channel at the end of the ZIP comment (V1, magic
 * "ltlovezh" after a little-endian u16 length). Null when the APK carries neither.
 */
public class ChannelReaderUtil {
    public static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.US_ASCII);
    /**
     * The end record is 22 bytes when it has no trailing comment.
     */
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /**
     * The cache is keyed by the source path, so an install at a new path reads again; a null
     * channel is cached like any other.
     */
    private static String cachedPath;
    private static String cachedChannel;

    public static synchronized String getChannel(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (!path.equals(cachedPath)) {
            cachedChannel = getChannel(new File(path));
            cachedPath = path;
        }
        return cachedChannel;
    }

    public static String getChannel(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(file);
            if (eocd < 0) {
                return null;
            }
            // Offset 16 of the end record holds the central directory start, masked to stay
            // unsigned.
            String channel = readV2(file, readU32(file, eocd + 16) & 0xffffffffL);
            return channel != null ? channel : readV1(file, eocd);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Tries comment lengths from 0 up to 65535 and stops at the first position whose signature
     * matches and whose comment-length field equals the bytes after the record. For example, a
     * 1000-byte file with a 10-byte comment matches at 968.
     */
    private static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (int comment = 0; comment <= 0xffff && length - EOCD_SIZE - comment >= 0; comment++) {
            long pos = length - EOCD_SIZE - comment;
            if (readU32(file, pos) == EOCD_SIG && readU16(file, pos + 20) == comment) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Block layout is: leading u64 size, id-value pairs, u64 size, 16-byte magic, then the central
     * directory. The size counts everything after the leading size field, so the pairs start at
     * cdOffset - blockSize.
     */
    private static String readV2(RandomAccessFile file, long cdOffset) throws IOException {
        // Needs room for the magic and both size fields, 16 + 8 + 8 bytes.
        if (cdOffset < 32) {
            return null;
        }
        byte[] magic = new byte[16];
        file.seek(cdOffset - 16);
        file.readFully(magic);
        if (!Arrays.equals(magic, SIG_BLOCK_MAGIC)) {
            return null;
        }
        long blockSize = readU64(file, cdOffset - 24);
        long pos = cdOffset - blockSize;
        long end = cdOffset - 24;
        // pos - 8 is where the leading size field sits, so it must lie inside the file.
        if (blockSize < 24 || pos - 8 < 0) {
            return null;
        }
        // Each pair is a u64 length, then a u32 id, then the value; the length covers the id and
        // the value. A length of 12 therefore means 8 value bytes and a 20-byte step to the next
        // pair.
        while (pos + 12 <= end) {
            long pairLength = readU64(file, pos);
            if (pairLength < 4 || pos + 8 + pairLength > end) {
                return null;
            }
            if (readU32(file, pos + 8) == CHANNEL_BLOCK_ID) {
                // readU32 leaves the file pointer at the value's first byte, so no seek is needed.
                byte[] value = new byte[(int) (pairLength - 4)];
                file.readFully(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pos += 8 + pairLength;
        }
        return null;
    }

    /**
     * The comment ends with the value, a u16 value length, and the 8-byte magic. A comment of
     * "abc", length 3 and the magic is 13 bytes, and its value starts at commentEnd - 13.
     */
    private static String readV1(RandomAccessFile file, long eocd) throws IOException {
        int commentLength = readU16(file, eocd + 20);
        long commentEnd = eocd + EOCD_SIZE + commentLength;
        if (commentLength < V1_MAGIC.length + 2) {
            return null;
        }
        byte[] magic = new byte[V1_MAGIC.length];
        file.seek(commentEnd - V1_MAGIC.length);
        file.readFully(magic);
        if (!Arrays.equals(magic, V1_MAGIC)) {
            return null;
        }
        int length = readU16(file, commentEnd - V1_MAGIC.length - 2);
        // Rejects a length that would reach before the comment's start.
        if (length > commentLength - V1_MAGIC.length - 2) {
            return null;
        }
        byte[] value = new byte[length];
        file.seek(commentEnd - V1_MAGIC.length - 2 - length);
        file.readFully(value);
        return new String(value, StandardCharsets.UTF_8);
    }

    private static int readU16(RandomAccessFile file, long pos) throws IOException {
        file.seek(pos);
        return file.readUnsignedByte() | file.readUnsignedByte() << 8;
    }

    /**
     * Returns a signed int; callers mask it with 0xffffffffL where they need the unsigned value.
     */
    private static int readU32(RandomAccessFile file, long pos) throws IOException {
        file.seek(pos);
        byte[] b = new byte[4];
        file.readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /**
     * A size with the top bit set comes out negative and then fails the blockSize or pairLength
     * checks.
     */
    private static long readU64(RandomAccessFile file, long pos) throws IOException {
        long low = readU32(file, pos) & 0xffffffffL;
        long high = readU32(file, pos + 4) & 0xffffffffL;
        return high << 32 | low;
    }
}
