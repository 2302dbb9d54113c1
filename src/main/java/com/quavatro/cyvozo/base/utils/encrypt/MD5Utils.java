package com.quavatro.cyvozo.base.utils.encrypt;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public final class MD5Utils {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String encode(String text) {
        return Hashing.md5().hashString(text, StandardCharsets.UTF_8).toString();
    }
}
