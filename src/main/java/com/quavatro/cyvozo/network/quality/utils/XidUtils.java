package com.quavatro.cyvozo.network.quality.utils;

import android.text.TextUtils;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * Ids that tie a tracked HTTP call to the server's log of it.
 */
public class XidUtils {

    /** The request's own xid when it has one, else an MD5 of path, uid and request time. */
    public static String genXid(String path, String uid, String xid, String reqTime) {
        if (!TextUtils.isEmpty(xid)) {
            return xid;
        }
        return Hashing.md5().hashString(path + "_" + uid + "_" + reqTime, StandardCharsets.UTF_8).toString();
    }
}
