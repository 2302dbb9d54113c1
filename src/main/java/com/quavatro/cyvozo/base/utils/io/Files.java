/*
 * Holds a single helper that reads a whole file into memory and decodes it as UTF-8 text.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Files {

    private Files() {
    }

    /** The whole file as UTF-8 text. */
    public static String toString(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
