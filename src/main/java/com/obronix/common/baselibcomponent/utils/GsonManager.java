/*
 * Shares one default-configured Gson; Gson instances may be used from many threads.
 */
package com.obronix.common.baselibcomponent.utils;

import com.google.gson.Gson;

/**
 * One shared Gson.
 */
public final class GsonManager {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
