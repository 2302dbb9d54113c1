package com.quavatro.cyvozo.base.utils.io;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes without throwing; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Nothing to do: the resource is given up either way.
        }
    }
}
