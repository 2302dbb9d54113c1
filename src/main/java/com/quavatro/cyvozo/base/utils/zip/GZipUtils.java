/*
 * Compresses a byte array in memory into gzip format and returns the compressed bytes.
 */
package com.quavatro.cyvozo.base.utils.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        // The stream is closed first so the gzip trailer is written before the bytes are taken.
        return out.toByteArray();
    }
}
