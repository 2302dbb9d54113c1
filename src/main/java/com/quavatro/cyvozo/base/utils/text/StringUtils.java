package com.quavatro.cyvozo.base.utils.text;

public final class StringUtils {

    /** True for null and for text that is empty or only whitespace. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
