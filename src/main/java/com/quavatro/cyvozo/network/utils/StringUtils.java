/*
 * Static string helper whose isEmpty treats null like a zero-length string.
 */
package com.quavatro.cyvozo.network.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
