// Stand-in for the TongDun device-fingerprint SDK: there is no TongDun service, so no black box is
// made; the callback gets "" on a worker thread.
package cn.tongdun.android.shell;

import android.content.Context;

import cn.tongdun.android.shell.inter.FMCallback;

public final class FMAgent {
    public static final String ENV_PRODUCTION = "product";
    public static final String ENV_SANDBOX = "sandbox";

    private FMAgent() {
    }

    public static void initWithCallback(Context context, String env, FMCallback callback) {
        new Thread(() -> callback.onEvent(""), "fmagent").start();
    }
}
