package com.obronix.common.core.crash;

import android.content.Context;

/**
 * Crash reporting of the SDK; it reports nothing here, so init does nothing.
 */
public final class NvwaCrashHandler {

    private static final NvwaCrashHandler INSTANCE = new NvwaCrashHandler();

    public static NvwaCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
